/*
 * Colours the status bar and switches its text between dark and light. setColor paints the bar
 * with a colour darkened by a black overlay of the given alpha; calculateStatusColor computes that
 * colour. setLightMode and setDarkMode flip a single visibility flag through setLightStatusBar.
 * Both paths return silently on system versions that lack the feature.
 */
package com.snail.jj.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与文字深浅
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色
     *
     * @param alpha 叠加的黑色透明度 0-255
     */
    public static void setColor(Activity activity, int color, int alpha) {
        // setStatusBarColor exists from Lollipop onward. Older versions return with nothing
        // changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // While the translucent-status flag is set, the window draws its own translucent bar and
        // the colour set below does not show, so the flag is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window paints the status bar background only with this flag, and it must be in place
        // for setStatusBarColor to have an effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(calculateStatusColor(color, alpha));
    }

    /** 状态栏深色文字 */
    public static void setLightMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /** 状态栏浅色文字 */
    public static void setDarkMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        // The light-status-bar flag exists from Marshmallow onward. Earlier versions keep their
        // text colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The current flags are read first so that only the light-status-bar bit changes and the
        // other visibility bits survive.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    static int calculateStatusColor(int color, int alpha) {
        // Zero or negative alpha returns the colour untouched, including its alpha channel. Any
        // other path builds an opaque colour with Color.rgb.
        if (alpha <= 0) {
            return color;
        }
        // a is the share of the colour left after the black overlay. For example, alpha 51 gives a
        // = 0.8, so red 200 becomes (int)(160 + 0.5) = 160. Alpha 255 gives a = 0, which is black.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.rgb(red, green, blue);
    }
}
