package com.snail.jj.utils;

/**
 * 防止重复点击
 */
public class ClickUtils {

    private static final long MIN_INTERVAL = 800;
    private static long sLastClickTime;

    /** 距上次可用点击超过800ms才可点击 */
    public static synchronized boolean isClickable() {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < MIN_INTERVAL && now >= sLastClickTime) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }
}
