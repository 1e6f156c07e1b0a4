/*
 * Groups an SDK log list, a meeting log list and a reason string. Both lists start as empty
 * ArrayLists, so their getters return a usable list until a setter replaces it.
 */
package com.dalleto.webrtc.service.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class MettingStatus {

    private List<String> mettingSDKLog = new ArrayList<String>();
    private List<String> mettingLog = new ArrayList<String>();

    private String reason;


    public List<String> getMettingSDKLog() {
        return mettingSDKLog;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setMettingSDKLog(List<String> mettingSDKLog) {
        this.mettingSDKLog = mettingSDKLog;
    }

    public List<String> getMettingLog() {
        return mettingLog;
    }

    public void setMettingLog(List<String> mettingLog) {
        this.mettingLog = mettingLog;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
