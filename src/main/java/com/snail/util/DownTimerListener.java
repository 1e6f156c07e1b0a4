/*
 * Callbacks a DownTimer forwards: remaining milliseconds on each tick, then completion.
 */
package com.snail.util;

public interface DownTimerListener {
    void onTick(long millisUntilFinished);
    void onFinish();
}
