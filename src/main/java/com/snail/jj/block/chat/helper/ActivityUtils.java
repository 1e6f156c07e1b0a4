/*
 * Tells whether the given activity is the one the application currently records as displayed; a
 * null or finishing activity gives false.
 */
package com.snail.jj.block.chat.helper;

import android.app.Activity;

import com.snail.jj.MyApplication;

/**
 * 界面状态判断
 */
public class ActivityUtils {

    /**
     * 该界面是否为当前显示的界面
     */
    public static boolean isForeground(Activity activity) {
        return activity != null && !activity.isFinishing()
                && activity == MyApplication.getInstance().getCurrentActivity();
    }
}
