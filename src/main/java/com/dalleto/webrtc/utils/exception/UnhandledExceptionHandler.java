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
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public UnhandledExceptionHandler(Activity activity) {
		this.activity = activity;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}


	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Only the stack frames are serialized to JSON, without message or cause. The file write
		// is done on the crashing thread before the exception is passed on.
		try {
			FileUtil.writeTxtToFile(new Gson().toJson(e.getStackTrace()), Constant.PATH_SAVE_DEVICE, Constant.JAVA_BUG_FILE, false);
		} catch (Throwable ignored) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

}
