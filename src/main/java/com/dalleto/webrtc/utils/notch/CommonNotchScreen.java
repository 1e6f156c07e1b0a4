/*
 * Reports whether a window's screen has a display cutout and how tall its top inset is, using the
 * root WindowInsets of the window's decor view. Both methods apply the same guards in the same
 * order. Below API 23, or while the decor view has no root insets (as before it is attached), the
 * answer is no notch and height 0. From API 28, a null cutout or a null bounding-rect list gives
 * the same answer.
 */
package com.dalleto.webrtc.utils.notch;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import com.dalleto.webrtc.utils.notch.interfaces.INotchSupport;

/**
 * Android 9.0及以上 Notch设备统一接口
 */
public class CommonNotchScreen implements INotchSupport {

    @Override
    public boolean isNotchScreen(Window window) {
        WindowInsets windowInsets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? window.getDecorView().getRootWindowInsets() : null;
        if (windowInsets != null) {
            final DisplayCutout displayCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? windowInsets.getDisplayCutout() : null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if ((displayCutout == null) || (displayCutout.getBoundingRects() == null)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int getNotchHeight(Window window) {
        WindowInsets windowInsets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? window.getDecorView().getRootWindowInsets() : null;
        if (windowInsets == null) {
            return 0;
        }
        final DisplayCutout displayCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? windowInsets.getDisplayCutout() : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if ((displayCutout == null) || (displayCutout.getBoundingRects() == null)) {
                return 0;
            }
        }
        // Only API 28 and above reach a real value, the cutout's safe top inset in pixels; lower
        // levels fall through to 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? displayCutout.getSafeInsetTop() : 0;
    }
}
