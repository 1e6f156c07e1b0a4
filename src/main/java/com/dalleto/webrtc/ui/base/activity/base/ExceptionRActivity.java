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
     * catchExceptionInternel runs before super.onCreate, so anything it installs is in place
     * during the platform's own creation work.
     */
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
    }


    /**
     * 函数作用:去掉设置的全局捕获的异常
     */
    private void removeExceptionHandler() {
        // Passing null removes the default handler for the whole process, including one installed
        // by other code.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }



}
