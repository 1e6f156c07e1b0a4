/*
 * Makes an activity show over the lock screen, or stop doing so, choosing between window flags and
 * the Activity API by Android version.
 */
package com.dalleto.webrtc.utils.helper;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * @desc 设置锁屏可见属性
 */
public class ShowLockedHelper {
	/**
	 * 设置该页面锁屏是否可见
	 * @param mContext			activity
	 * @param canShowLocked		是否可见 true or false
	 */
	public static void preventLockActivity(Activity mContext, boolean canShowLocked){
		// When enabling, API 16 to 25 also sets FLAG_DISMISS_KEYGUARD, API 16 to 26 sets
		// FLAG_SHOW_WHEN_LOCKED, and API 27 and above calls setShowWhenLocked(true). API 15 and
		// below are left unchanged.
		if (canShowLocked) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				mContext.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
				mContext.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
				mContext.setShowWhenLocked(true);
			}
		}else {
			// Disabling uses the same API ranges, clearing each flag or calling
			// setShowWhenLocked(false).
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				mContext.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
				mContext.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
				mContext.setShowWhenLocked(false);
			}
		}
	}
}
