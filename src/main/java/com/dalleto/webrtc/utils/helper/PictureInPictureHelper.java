/*
 * Static helpers that check whether an activity is in picture-in-picture mode, whether the device
 * supports that mode, and that request entry into it.
 */
package com.dalleto.webrtc.utils.helper;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Rational;

import com.dalleto.webrtc.ui.activity.migration.VideoActivityMigration;

/**
 * @desc picture in pitcture
 * @apiNote 该方法只支持Android7.0以上系统
 */
public class PictureInPictureHelper {
	/**
	 * 是否处于画中画模式
	 * @return true or false
	 */
	public static boolean pictureInPicture(Activity mContext){
		return mContext.isInPictureInPictureMode();
	}

	/**
	 * 进入画中画
	 * @param mContext activity对象
	 * @return true or false
	 */
	public static boolean enterPictureInPicture(Activity mContext){
		// A VideoActivityMigration with isPermitPIP set blocks one entry. The flag is cleared and
		// false returned, so the next call goes ahead.
		if (mContext instanceof VideoActivityMigration){
			final VideoActivityMigration activity = (VideoActivityMigration)mContext;
			if (activity.isPermitPIP){
				activity.isPermitPIP = false;
				return false;
			}
		}

		// From API 26 a fixed 1080:1450 aspect ratio is requested, API 24 and 25 use the call with
		// no parameters, and older versions return false without entering.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				PictureInPictureParams.Builder builder =  new PictureInPictureParams.Builder() ;
				Rational aspectRatio = new Rational(1080, 1450);//视频的宽高
				builder.setAspectRatio(aspectRatio) ;
				mContext.enterPictureInPictureMode(builder.build());
			} else {
				mContext.enterPictureInPictureMode();
			}
			return true ;
		}
		return false ;
	}

	/**
	 * 是否支持画中画
	 * @return ture
	 */
	public static boolean isSupportPictureInPicture(Activity mContext){
		// Reports only the device feature, not whether this activity is allowed to use the mode.
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
	}
}
