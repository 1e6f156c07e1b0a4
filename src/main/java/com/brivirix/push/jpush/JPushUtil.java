/*
 * Static helpers around JPushInterface: init sets the debug flag and starts the SDK, and other
 * calls read the registration ID or set the badge count.
 */
package com.brivirix.push.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class JPushUtil {

	public static void init(Context context, boolean isDebug) {
		JPushInterface.setDebugMode(isDebug);
		JPushInterface.init(context.getApplicationContext());
	}

	public static String getRegistrationID(Context context){
		String registrationId = JPushInterface.getRegistrationID(context.getApplicationContext());
		// Each call logs the ID at info level before returning it.
		Log.i("JIGUANG-JPush", "--------registrationId = "+registrationId );
		return registrationId;
	}
	
	public static void setBadgeNumber(Context context,int badgeNumber){
		JPushInterface.setBadgeNumber(context, badgeNumber);
	}
}
