/*
 * Holds the answer to a call detail query. It keeps the code/codeInfo envelope it inherits and
 * adds the call id, the call state and the call duration.
 */
package com.snail.jj.net.product.bean;

/**
 * Details of a voice notification call.
 */
public class CallDetailBean extends BaseResultBean {
    private String callId;
    private String state;
    /**
     * The duration is text, like every field here, so a caller that needs a number must parse it
     * and handle a null or malformed value.
     */
    private String duration;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
