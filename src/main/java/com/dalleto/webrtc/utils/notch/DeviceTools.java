package com.dalleto.webrtc.utils.notch;

import android.os.Build;
import android.text.TextUtils;

/**
 * The device maker, for the makers whose systems need their own handling.
 */
public class DeviceTools {

    public static boolean isHuaWei() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return maker.contains("huawei") || maker.contains("honor");
    }

    /** MIUI names its version in the system property ro.miui.ui.version.name. */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(SystemProperties.getInstance().get("ro.miui.ui.version.name"));
    }
}
