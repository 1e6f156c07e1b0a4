/*
 * Lets an activity show over the lock screen, or stops it, and picks the mechanism by API level;
 * on API 15 and below it does nothing.
 */
package com.snail.jj.block.chat.helper;

import android.app.Activity;
import android.view.WindowManager;

public class DeviceManagerHelper {


    public static void preventLockActivity(Activity activityInstance, boolean isLock) {
        if (isLock) {

            // On API 16–25 the window is also asked to dismiss a non-secure keyguard; from API 26
            // this flag is not set.
            if (android.os.Build.VERSION.SDK_INT > 15 && android.os.Build.VERSION.SDK_INT < 26) {
                activityInstance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }


            // API 16–26 uses the window flag, while API 27 and up uses the Activity method
            // setShowWhenLocked, which older levels lack.
            if (android.os.Build.VERSION.SDK_INT > 15 && android.os.Build.VERSION.SDK_INT < 27) {
                activityInstance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            } else if (android.os.Build.VERSION.SDK_INT >= 27) {
                activityInstance.setShowWhenLocked(true);
            }

        } else {
            // Clearing mirrors the lock branch level for level, so each flag or setting applied
            // there is undone here.
            if (android.os.Build.VERSION.SDK_INT > 15 && android.os.Build.VERSION.SDK_INT < 26) {
                activityInstance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }


            if (android.os.Build.VERSION.SDK_INT > 15 && android.os.Build.VERSION.SDK_INT < 27) {
                activityInstance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
            if (android.os.Build.VERSION.SDK_INT >= 27) {
                activityInstance.setShowWhenLocked(false);
            }
        }
    }
}
