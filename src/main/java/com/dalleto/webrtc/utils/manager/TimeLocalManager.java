/*
 * Shares a time string and a hang-up flag through one eagerly created instance; getInstance and
 * getOurInstance return that same object, and both values are written through synchronized
 * setters.
 */
package com.dalleto.webrtc.utils.manager;

public class TimeLocalManager {
    private static final TimeLocalManager ourInstance = new TimeLocalManager();

    public static TimeLocalManager getInstance() {
        return ourInstance;
    }

    private TimeLocalManager() {
    }

    public String getTime() {
        return time;
    }

    public synchronized void setTime(String time) {
        this.time = time;
    }

    private String time;

    public boolean isHangUp() {
        return isHangUp;
    }

    public synchronized void setHangUp(boolean hangUp) {
        isHangUp = hangUp;
    }

    private boolean isHangUp;

    public static TimeLocalManager getOurInstance() {
        return ourInstance;
    }
}
