/*
 * Thin wrappers over android.util.Log at verbose, debug, info and error levels. The one-argument
 * forms use the default tag "JJ", and the info and error levels also take a Throwable.
 */
package com.snail.jj.utils;

import android.util.Log;

/**
 * 日志工具：统一经由 android.util.Log 输出，未给标签时使用默认标签。
 */
public class Logger {

    private static final String TAG = "JJ";

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
