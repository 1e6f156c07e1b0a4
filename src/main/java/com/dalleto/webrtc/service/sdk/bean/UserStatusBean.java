package com.dalleto.webrtc.service.sdk.bean;

/** A member as an SDK status event reports it: media state "a", "v", "av" or ""; status 0 waiting, 1 added, 2 broken, 3 left, 4 removed. */
public class UserStatusBean {
    private String userId;
    private String name;
    private String headerUrl;
    private String mediaState;
    private int status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getMediaState() {
        return mediaState;
    }

    public void setMediaState(String mediaState) {
        this.mediaState = mediaState;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
