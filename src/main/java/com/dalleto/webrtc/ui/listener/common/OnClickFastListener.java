/*
 * Click listener that drops any click arriving within a delay window after the last accepted
 * click, and forwards the others to onFastClick.
 */
package com.dalleto.webrtc.ui.listener.common;

import android.view.View;

public abstract class OnClickFastListener implements View.OnClickListener {
    /**
     * 最后一次点击时间
     */
    private static long lastClickTime;
    /**
     * 点击事件的间隔时间
     */
    private long DELAY_TIME = 1000;

    /**
     * lastClickTime is static, so every instance shares one window: a click on one button blocks
     * clicks on any other button until the delay has passed.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // With the default 1000 ms, a click 400 ms after the last accepted one is dropped and does
        // not move lastClickTime. A zero or negative gap, as when the clock moves back, is
        // accepted.
        if (0 < timeD && timeD < DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        if (!isFastDoubleClick()) {
            onFastClick(v);
        }
    }

    public abstract void onFastClick(View view);

    /**
     * Despite its name, this sets the delay window, not the last click time, and it returns this
     * for chaining.
     */
    public OnClickFastListener setLastClickTime(long lastClickTime) {
        this.DELAY_TIME = lastClickTime;
        return this;
    }
}
