/*
 * Holds one user's cached offline flag and the time of its last status request. OnlineCacheManager
 * uses it as its map value to decide when a refresh is due.
 */
package com.snail.jj.chatsdk;

public class OnlineStatusBean {

    private String userId;
    private boolean isOffline;
    private Long time;

    public OnlineStatusBean(String userId, boolean isOffline, Long time) {
        this.userId = userId;
        this.isOffline = isOffline;
        this.time = time;
    }

    public OnlineStatusBean() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
