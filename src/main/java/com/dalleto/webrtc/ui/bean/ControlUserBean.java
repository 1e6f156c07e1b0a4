package com.dalleto.webrtc.ui.bean;

/** A request to speak ("lianmai") or its answer: the media asked for or granted; status 2 = refused. */
public class ControlUserBean {
    private String userId;
    private boolean audio;
    private boolean camera;
    private int status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
