package com.dalleto.webrtc.utils.exception;

import android.app.Activity;

import com.google.gson.Gson;
import com.dalleto.webrtc.utils.FileUtil;
import com.dalleto.webrtc.utils.constant.Constant;

/**
 * @desc catch java statck in this class
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = UnhandledExceptionHandler.class.getSimpleName();
	private final Activity activity;

	public UnhandledExceptionHandler(Activity activity) {
		this.activity = activity;
	}


	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Only the stack frames are serialized to JSON, without message or cause. The file write
		// is posted to the activity's UI thread.
		activity.runOnUiThread(()-> FileUtil.writeTxtToFile(new Gson().toJson(e.getStackTrace()), Constant.PATH_SAVE_DEVICE, Constant.JAVA_BUG_FILE, false));
	}

}
