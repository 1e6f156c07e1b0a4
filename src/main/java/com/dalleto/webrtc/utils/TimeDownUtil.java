/*
 * Countdown timer built on java.util.Timer. The total duration is divided into a whole number of
 * ticks, and a task run at a fixed interval calls onTick with the remaining time until the count
 * reaches zero, then calls onFinish and cancels itself. Callbacks run on the Timer's own thread,
 * not the UI thread.
 */
package com.dalleto.webrtc.utils;

import android.util.Log;

import com.dalleto.webrtc.utils.helper.LoggerHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  Timer实现倒计时
 */

public abstract class TimeDownUtil {

    private long mCountDownInterval = 1 * 1000;//间隔时间默认为一秒
    private int mCount = 0;//总计时数

    private Timer mTimer;
    private TimerTask mTimerTask;

    private boolean isFinish;//是否倒计时完成

    /**
     *
     * @param millisInFuture 总计时长(ms)
     */
    public TimeDownUtil(long millisInFuture) {
        initTimer(millisInFuture);
    }

    /**
     * 构造函数
     * @param millisInFuture 总计时长(ms)
     * @param countDownInterval 间隔时间(ms)
     */
    public TimeDownUtil(long millisInFuture, long countDownInterval) {
        mCountDownInterval = countDownInterval;
        initTimer(millisInFuture);

    }

    private void initTimer(long millisInFuture) {
        mTimer = new Timer();
        // Integer division drops the remainder: 3500 ms at 1000 ms intervals gives 3 ticks. A
        // duration shorter than one interval gives 0, so the first run finishes at once, and a
        // zero interval makes this division throw ArithmeticException.
        mCount = (int) (millisInFuture/mCountDownInterval);

        LoggerHelper.getInstance().log(Log.DEBUG,"count = "+mCount);

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                LoggerHelper.getInstance().log(Log.DEBUG,"mCount = "+mCount);
                // With 3 ticks, the runs at 0, 1 and 2 s call onTick(2000), onTick(1000) and
                // onTick(0), and the run at 3 s calls onFinish. The first tick fires immediately
                // because start uses a zero delay.
                if(mCount > 0) {

                    mCount--;
                    onTick(mCountDownInterval * mCount);
                } else {
                    onFinish();
                    // The outer cancel(): a plain cancel() here would resolve to TimerTask.cancel()
                    // and leave the Timer and isFinish unchanged.
                    TimeDownUtil.this.cancel();
                }
            }
        };
    }

    public void start() {
        isFinish = false;
        // A TimerTask can be scheduled only once and cancel ends the Timer, so calling start
        // again, or after cancel, throws IllegalStateException.
        mTimer.schedule(mTimerTask,0,mCountDownInterval);
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void cancel() {
        // isFinish is also set when the countdown is stopped early, so it means stopped rather
        // than completed.
        mTimer.cancel();
        mTimerTask.cancel();
        isFinish = true;
    }

    /**
     * 回调抽象方法，在执行start()方法调用，每隔countDownInterval毫秒会回调一次onTick()方法
     * @param millisUntilFinished 距离结束多少毫秒
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 回调抽象方法，倒计时结束的时候被调用此方法
     */
    public abstract void onFinish();

}
