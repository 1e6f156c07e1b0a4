package com.snail.jj.net.product.bean;

/**
 * Answer of the voice notification call: the call id.
 */
public class VoiceNotifyBean extends BaseResultBean {
    private String callId;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }
}
