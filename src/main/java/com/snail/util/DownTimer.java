/*
 * Wraps Android's CountDownTimer so that one listener receives its tick and finish callbacks, and
 * each new start cancels the previous countdown first.
 */
package com.snail.util;

import android.os.CountDownTimer;

public class DownTimer {

    private DownTimerListener listener;

    private CountDownTimer mCountDownTimer;

    /**
     * CountDownTimer takes this value as the total duration in milliseconds, ticking every 1000
     * ms.
     */
    public void startDown(long seconds) {
        startDown(seconds, 1000);
    }

    public void startDown(long seconds, long interval) {
        // Cancels any running countdown so that only one is active at a time.
        stopDown();
        mCountDownTimer = new CountDownTimer(seconds, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }
            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
                // Reads the field when the callback runs, so it cancels the most recently started
                // timer.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
            }
        }.start();
    }

    public void stopDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the finish path at once on the calling thread: the listener's onFinish is called, then
     * the current timer is cancelled.
     */
    public void finish() {
        if (mCountDownTimer != null) {
            mCountDownTimer.onFinish();
        }
    }
}
