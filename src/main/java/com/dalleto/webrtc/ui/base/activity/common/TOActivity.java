/*
 * Drives three one-second loops on Handler message queues and hands their results to hooks
 * implemented by subclasses. The elapsed-time loop formats the time since its first tick as MM:SS
 * or HH:MM:SS, publishes it to TimeLocalManager and handleTimer, then re-posts itself. The
 * overflow loop counts ticks in a mode carried in Message.what and calls handleOverflowTips and
 * handleOverflow at mode-specific thresholds. The count loop counts up to 301 ticks and consults
 * retry_count, fed by updateRetryCount, to decide on handleCountOverFlowTips and
 * handleCountOverFlow, while RxTimer actions repeat this logic with private counters. onDestroy
 * clears every queue and nulls the handlers, after which the start methods do nothing.
 */
package com.dalleto.webrtc.ui.base.activity.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.dalleto.webrtc.ui.base.activity.base.PropertyConifgActivity;
import com.dalleto.webrtc.utils.manager.TimeLocalManager;
import com.dalleto.webrtc.utils.timer.RxTimer;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public abstract class TOActivity extends PropertyConifgActivity {

    /**
     * Origin of the elapsed-time loop in elapsedRealtime milliseconds; 0 means unset, so the next
     * tick captures it, and only realseTimer zeroes it again.
     */
    private  long                      baseTimer;
    /**
     * Ticks seen by OverflowHandler since the last stop; stopOverflowHandler resets it so each
     * start counts from 0.
     */
    private  int                       overflowCount;
    /**
     * Ticks counted by CountHandler since the last start or stop.
     */
    private  long                      countShowCount;
    /**
     * Tick at which the last retry tip fired; the next tip is due 60 ticks after it.
     */
    private  long                      retryCountTemp;
    /**
     * True while the retry-tip window is open, that is, retry_count reached 5 within the first 180
     * ticks.
     */
    private  boolean                   isRetryCountFlag = false;
    /**
     * Retries reported through updateRetryCount; CountHandler treats 0 or more than 9 as an
     * overflow case and exactly 5 as opening the tip window.
     */
    private  int                       retry_count;
    /**
     * RxTimer version of the elapsed-time loop; its own baseTimer shadows the outer one, so it
     * measures from its own first call.
     */
    private  RxTimer.RxAction timeCounterListener = new RxTimer.RxAction() {
        private long baseTimer;
        @Override
        public void action(long it) {
            if (TOActivity.this.isFinishing()) {
                return;
            }
            if (0 == baseTimer) {
                baseTimer = SystemClock.elapsedRealtime();
            }
            // Example: 3725 s elapsed gives minutes 62 and hours 1, then minutes 2 and seconds 5,
            // so the string is 01:02:05; at 65 s hours is 0, the hour part is dropped and the
            // result is 01:05.
            int     time         = (int) ((SystemClock.elapsedRealtime() - baseTimer) / 1000L);
            int     minutes      = time / 60;
            int     hours        = minutes / 60;
            minutes = minutes % 60;
            time = time % 60;
            String  minutesString = new DecimalFormat("00").format(minutes);
            String  secondsString = new DecimalFormat("00").format(time);
            String  hoursString   = new DecimalFormat("00").format(hours);
            String  timeStr;
            timeStr = (hours > 0 ? hoursString + ":" : "") + minutesString + ":" + secondsString;
            // The shared TimeLocalManager is only updated while the activity is not destroyed, but
            // handleTimer still receives the string.
            if (!isDestroyed()){
                TimeLocalManager.getInstance().setTime(timeStr);
            }
            handleTimer(timeStr);
        }
    };
    /**
     * RxTimer version of CountHandler; its private counters shadow the outer fields, so
     * updateRetryCount and stopCountHandler do not affect it, and reset() zeroes these copies.
     */
    private  RxTimer.RxAction reconnectCounterListener = new RxTimer.RxAction() {
        private long    countShowCount;
        private long    retryCountTemp;
        private boolean isRetryCountFlag = false;
        private int retry_count;
        public void reset() {
            countShowCount = 0;
            retry_count = 0;
            isRetryCountFlag = false;
            retryCountTemp = 0L;
        }

        @Override
        public void action(long it) {
            if (TOActivity.this.isFinishing()) {
                return;
            }
            countShowCount++;
            if (countShowCount > 300 && (retry_count > 9 || retry_count == 0)) {
                isRetryCountFlag = false;
                retryCountTemp = 0L;
                handleCountOverFlow();
            }
            // Exactly 5 retries within the first 180 ticks opens the tip window and any tick past
            // 180 closes it; a retry count changing away from 5 before then leaves the window as
            // it was.
            if (retry_count == 5 && countShowCount <= 180)
            {
                isRetryCountFlag = true;
            } else if (countShowCount > 180)
            {
                isRetryCountFlag = false;
            }
            // Example: with retryCountTemp at 0 and the window open, tips fire at ticks 60, 120
            // and 180, each moving retryCountTemp forward by 60.
            if (isRetryCountFlag && ((countShowCount - retryCountTemp) % 60 == 0))
            {
                retryCountTemp = countShowCount;
                handleCountOverFlowTips();
            }
            Log.d("WebRTCActivity", "重试超时计数:" + countShowCount);
        }
    };
    /**
     * RxTimer version of OverflowHandler, with the mode set through reset(int) instead of
     * Message.what and its own overflowCount.
     */
    private RxTimer.RxAction noNetworkCounterListener = new RxTimer.RxAction() {
        private int mode;
        private int overflowCount;

        public void reset(int mode) {
            overflowCount = 0;
            this.mode = mode;
        }

        @Override
        public void action(long it) {
            if (TOActivity.this.isFinishing()) {
                return;
            }
            overflowCount++;
            Log.d("WebRTCActivity", "超时计数:" + overflowCount);
            // Mode 1 tips at tick 45 and overflows from tick 60; mode 2 overflows from tick 4.
            // With no early return here, handleOverflow runs again on every later tick.
            if (mode == 1)
            {
                if (overflowCount >= 60) {
                    handleOverflow(mode);
                }
                if (overflowCount == 45) {
                    handleOverflowTips(mode);
                }
            } else if (mode == 2)
            {
                if (overflowCount >= 4) {
                    handleOverflow(mode);
                }
                if (overflowCount == 8) {
                    handleOverflowTips(mode);
                }
            }
        }
    };
    //监听读秒
    @SuppressLint("HandlerLeak")
    private Handler       timeHandler     = new TimeHandler(this);

    /**
     * Each message formats the time since baseTimer and posts the next one a second later, so the
     * loop runs until the activity finishes or its queue is cleared.
     */
    private class TimeHandler extends Handler {

        private final WeakReference<TOActivity> weakReference;

        public TimeHandler(TOActivity mActivity) {
            weakReference = new WeakReference<>(mActivity);

        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final TOActivity activity = weakReference.get();
            if (activity != null && !activity.isFinishing()) {
                // The first delivered tick fixes the origin, not startTimer, so a restart without
                // realseTimer continues from the old origin.
                if (0 == baseTimer) {
                    baseTimer = SystemClock.elapsedRealtime();
                }

                int     time         = (int) ((SystemClock.elapsedRealtime() - baseTimer) / 1000);
                int     minutes      = time / 60;
                int     hours        = minutes / 60;
                minutes = minutes % 60;
                time = time % 60;
                String  minutesString = new DecimalFormat("00").format(minutes);
                String  secondsString = new DecimalFormat("00").format(time);
                String  hoursString   = new DecimalFormat("00").format(hours);
                String  timeStr;
                timeStr = (hours > 0 ? hoursString + ":" : "") + minutesString + ":" + secondsString;
                if (!isDestroyed()){
                    TimeLocalManager.getInstance().setTime(timeStr);
                }
                activity.handleTimer(timeStr);
                // 每秒发送Handler
                Message msg1 = Message.obtain(activity.timeHandler);
                msg1.what = 1;
                sendMessageDelayed(msg1, 1000);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler overflowHandler = new OverflowHandler(this);

    /**
     * msg.what carries the mode and is copied into every re-posted message, so one start call
     * fixes the mode until the loop stops.
     */
    private class OverflowHandler extends Handler {

        private WeakReference<TOActivity> weakReference;

        public OverflowHandler(TOActivity mActivity) {
            weakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TOActivity activity = weakReference.get();
            if (activity != null && !activity.isFinishing()) {
                int type = msg.what;
                overflowCount++;
                Log.d("WebRTCActivity", "超时计数:" + overflowCount);
                // Mode 1 tips at tick 45 and overflows at tick 60; reaching the overflow returns
                // without re-posting, which ends the loop, and mode 2 ends the same way at tick 4.
                if (type == 1) {
                    if (overflowCount >= 60) {
                        activity.handleOverflow(type);
                        return;
                    }
                    if (overflowCount == 45) {
                        activity.handleOverflowTips(type);
                    }
                } else if (type == 2) {
                    if (overflowCount >= 4) {
                        activity.handleOverflow(type);
                        return;
                    }
                    if (overflowCount == 8) {
                        activity.handleOverflowTips(type);
                    }
                }
                // For any other mode no hook runs, and re-posting stops once the count passes 60.
                if (overflowCount <= 60) {
                    Message msg1 = Message.obtain(activity.overflowHandler, type);
                    msg1.what = type;
                    sendMessageDelayed(msg1, 1000);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private      Handler            countHandler = new CountHandler(this);
    /**
     * Static, so shared by all instances of this class; onDestroy of any instance resets them.
     */
    private static boolean noNetwork;
    private static int noNetworkCount;

    /**
     * Each call counts one retry; the value steers the tip window and the overflow check in
     * CountHandler.
     */
    public void updateRetryCount() {
        retry_count++;
    }

    public void clearRetryCount() {
        retry_count = 0;
    }

    public int requireRetryCount() {
        return retry_count;
    }

    /**
     * Static nested class: it reaches the counters only through the weakly held activity, so
     * queued messages do not keep the activity alive.
     */
    private static class CountHandler extends Handler {
        private final WeakReference<TOActivity> weakReference;

        public CountHandler(TOActivity mActivity) {
            weakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TOActivity activity = weakReference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.countShowCount++;
                // Ticks up to 300 re-post, so the last one handled is 301 and handleCountOverFlow
                // runs at most once per start, on that tick, if retry_count is then 0 or above 9.
                if (activity.countShowCount > 300 && (activity.retry_count > 9 || activity.retry_count == 0)) {
                    activity.isRetryCountFlag = false;
                    activity.retryCountTemp = 0L;
                    activity.handleCountOverFlow();
                }
                if (activity.retry_count == 5 && activity.countShowCount <= 180)
                {
                    activity.isRetryCountFlag = true;
                } else if (activity.countShowCount > 180)
                {
                    activity.isRetryCountFlag = false;
                }
                if (activity.isRetryCountFlag && (activity.countShowCount - activity.retryCountTemp) % 60 == 0)
                {
                    activity.retryCountTemp = activity.countShowCount;
                    activity.handleCountOverFlowTips();
                }
                if (activity.countShowCount <= 300) {
                    Message msg1 = Message.obtain(activity.countHandler, 1);
                    msg1.what = 1;
                    sendMessageDelayed(msg1, 1000);
                }
                Log.d("WebRTCActivity", "重试超时计数:" + activity.countShowCount);
            }
        }
    }

    protected abstract boolean isNetWorkStatus();

    protected abstract boolean autoNoNetwork();

    /**
     * Hooks run on the handlers' Looper thread: the count loop calls the two count hooks, the
     * overflow loop passes its mode to the overflow hooks, and the timer calls handleTimer every
     * tick.
     */
    protected abstract void handleCountOverFlowTips();

    protected abstract void handleCountOverFlow();

    protected abstract void handleOverflowTips(int type);

    protected abstract void handleOverflow(int type);

    protected abstract void handleTimer(String timeStr);

    protected abstract void handleNoNetWork();

    @Override
    protected void onDestroy() {
        // Each release clears its queue and nulls its handler, so no tick arrives after
        // destruction and any later start call does nothing.
        super.onDestroy();
        sourceDisposed();
        realseTimer();
        realseOverflowHandler();
        realseCountHandlerHandler();
    }

    private void sourceDisposed() {
        noNetworkCount = 0;
        noNetwork = false;
    }

    protected void startTimer() {
        if (timeHandler != null) {
            timeHandler.sendMessageDelayed(Message.obtain(timeHandler, 1), 1000);
        }
    }

    /**
     * Stops the elapsed-time loop for good on this instance: with timeHandler null, startTimer and
     * realseTimer do nothing, so baseTimer is never zeroed.
     */
    protected void callTimer() {
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;

        }
    }


    protected void startOverflowHandler() {
        // Stopping first drops queued ticks and resets overflowCount, so a restart never runs two
        // loops or inherits an old count; this overload always uses mode 1.
        stopOverflowHandler();
        if (overflowHandler != null) {
            Log.d("WebRTCActivity", "-------------------"+"启动溢出计时器"+"----------------------");
            overflowHandler.sendMessageDelayed(Message.obtain(overflowHandler, 1), 1000);
        }
    }

    protected void startOverflowHandler(int what) {
        stopOverflowHandler();
        if (overflowHandler != null) {
            Log.d("WebRTCActivity", "-------------------"+"启动溢出计时器"+"----------------------");
            overflowHandler.sendMessageDelayed(Message.obtain(overflowHandler, what), 1000);
        }
    }


    protected void stopOverflowHandler() {
        if (overflowHandler != null) {
            overflowCount = 0;
            Log.d("WebRTCActivity", "-------------------"+"取消溢出计时器"+"----------------------");
            overflowHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resets the tick count and drops queued ticks before posting the first one; retry_count and
     * the tip window state are kept.
     */
    protected void startCountHandler() {
        if (countHandler != null) {
            countShowCount = 0;
            countHandler.removeCallbacksAndMessages(null);
            Log.d("WebRTCActivity", "-------------------"+"启动计时溢出器"+"----------------------");
            countHandler.sendMessageDelayed(Message.obtain(overflowHandler, 1), 1000);
        }
    }

    /**
     * Unlike realseCountHandlerHandler, this keeps retry_count, so retries counted before a stop
     * still count after the next start.
     */
    protected void stopCountHandler() {
        if (countHandler != null) {
            countShowCount = 0;
            isRetryCountFlag = false;
            retryCountTemp = 0L;
            Log.d("WebRTCActivity", "-------------------"+"取消计时溢出器"+"----------------------");
            countHandler.removeCallbacksAndMessages(null);
        }
    }

    private void realseTimer() {
        if (timeHandler != null) {
            baseTimer = 0L;
            Log.d("WebRTCActivity", "-------------------" + "移除溢出时间计时器" + "----------------------");
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
    }

    private void realseOverflowHandler() {
        if (overflowHandler != null) {
            overflowCount = 0;
            Log.d("WebRTCActivity", "-------------------"+"移除溢出计时器"+"----------------------");
            overflowHandler.removeCallbacksAndMessages(null);
            overflowHandler = null;
        }
    }

    private void realseCountHandlerHandler() {
        if (countHandler != null) {
            countShowCount = 0;
            clearRetryCount();
            Log.d("WebRTCActivity", "-------------------"+"移除尝试计数计时器"+"----------------------");
            countHandler.removeCallbacksAndMessages(null);
            countHandler = null;
        }
    }
}
