/*
 * Saves the process-wide default uncaught-exception handler when a screen is created and
 * reinstalls that same handler when the screen is destroyed.
 */
package com.dalleto.webrtc.ui.base.activity.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * 异常捕捉页面
 */
public abstract class ExceptionRActivity extends Activity {

    protected static final String TAG = "WebRTCActivity";

    /**
     * Snapshot taken in onCreate before Activity.onCreate runs; null when no default handler was
     * set, and onDestroy then installs null.
     */
    private Thread.UncaughtExceptionHandler mPreviousHandler;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        catchExceptionInternel();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        removeExceptionHandler();
        super.onDestroy();
    }

    private void catchExceptionInternel() {
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }


    /**
     * 函数作用:去掉设置的全局捕获的异常
     */
    private void removeExceptionHandler() {
        // The handler in place when this screen opened (the app's crash handler) comes back.
        Thread.setDefaultUncaughtExceptionHandler(mPreviousHandler);
    }



}
