/*
 * Finishes the activity after five minutes with no call to onActivity. Each call cancels the
 * pending finish and, unless paused, schedules a new one on the main looper. onPause cancels the
 * countdown and onResume starts a full one again. shutdown cancels it without changing the paused
 * flag.
 */
package com.snail.jj.zxing.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面长时间无操作（5分钟）后自动关闭，以免相机一直开着耗电
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinishTask;
    private boolean mPaused;

    public InactivityTimer(Activity activity) {
        mActivity = activity;
        // A single Runnable instance is kept so that removeCallbacks can find and cancel the task
        // that was posted.
        mFinishTask = mActivity::finish;
        onActivity();
    }

    /** 有操作（如扫到结果），重新计时 */
    public synchronized void onActivity() {
        mHandler.removeCallbacks(mFinishTask);
        if (!mPaused) {
            mHandler.postDelayed(mFinishTask, INACTIVITY_DELAY_MS);
        }
    }

    public synchronized void onPause() {
        mPaused = true;
        mHandler.removeCallbacks(mFinishTask);
    }

    public synchronized void onResume() {
        mPaused = false;
        onActivity();
    }

    public synchronized void shutdown() {
        mHandler.removeCallbacks(mFinishTask);
    }
}
