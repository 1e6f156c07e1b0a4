/*
 * Reads screen sizes from the context's DisplayMetrics and converts dp to pixels, with dp-based
 * fallbacks when the theme or the system lacks an action-bar or status-bar size.
 */
package com.snail.jj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;

/**
 * 屏幕/窗口尺寸工具。
 */
public class WindowUtils {

    public static int getWindowWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static int getActionBarHeight(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        // A theme without actionBarSize yields the default 0, so 48dp is used instead.
        if (height <= 0) {
            height = dip2px(activity, 48);
        }
        return height;
    }

    public static int getStatusbarHeight(Context context) {
        // Looked up by name among the framework's resources; 0 means not found, which leads to the
        // 24dp fallback.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return dip2px(context, 24);
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 24dp at density 1.5 gives
        // 36.5, stored as 36.
        return (int) (dp * getMetrics(context).density + 0.5f);
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
