package com.dalleto.webrtc.utils.notch;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import com.dalleto.webrtc.utils.notch.interfaces.INotchSupport;

/**
 * Picks the notch reader for the device maker (Huawei and Vivo have their own, the rest use the
 * platform's cutout) and reports the notch height, 0 without a notch.
 */
public class NotchTools {
    private INotchSupport notchSupport;

    private INotchSupport requireSupport() {
        if (notchSupport == null) {
            String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
            if (DeviceTools.isHuaWei()) {
                notchSupport = new HuaWeiNotchScreen();
            } else if (maker.contains("vivo")) {
                notchSupport = new VivoNotchScreen();
            } else {
                notchSupport = new CommonNotchScreen();
            }
        }
        return notchSupport;
    }

    public int getNotchHeight(Activity activity) {
        Window window = activity.getWindow();
        INotchSupport support = requireSupport();
        return support.isNotchScreen(window) ? support.getNotchHeight(window) : 0;
    }
}
