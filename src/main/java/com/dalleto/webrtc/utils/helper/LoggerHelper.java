/*
 * Provides one lazily created instance through a holder class. Its private methods pass a tag and
 * message to android.util.Log at the verbose, debug, info, warning and error levels.
 */
package com.dalleto.webrtc.utils.helper;

import android.util.Log;

/**
 * @desc 使用单例模式
 */
public class LoggerHelper {
	// 定义TAG
	private static final String TAG = "LoggerHelper";

	// 注意这里是私有的
	private LoggerHelper() {
	}

	// 静态内部类
	private static class SingletonHolder {
		/**
		 * The holder class is initialised on the first getInstance call, which the JVM does once
		 * and thread-safely.
		 */
		private static final LoggerHelper sIntance = new LoggerHelper();
	}

	public static LoggerHelper getInstance() {
		return SingletonHolder.sIntance;
	}

	public void log(int flags, String msg) {

	}

	public void log(int flags, String tag, String msg) {

	}

	private void logV(String tag, String msg) {
		Log.v(tag, msg);
	}

	private void logD(String tag, String msg) {
		Log.d(tag, msg);
	}

	private void logI(String tag, String msg) {
		Log.i(tag, msg);
	}

	private void logW(String tag, String msg) {
		Log.w(tag, msg);
	}

	private void logE(String tag, String msg) {
		Log.e(tag, msg);
	}
}
