package com.snail.jj.block.chat.voiceconference.bean;

import java.io.Serializable;

/** A voice meeting member: fuction 1 online, 2 waiting, 3 offline, 4 refused, 5 calling. */
public class VCHeadMemParam implements Serializable {
    private String mUserId;
    private String mName;
    private String mHeadUrl;
    private int fuction;
    private boolean moderator;

    public String getMUserId() {
        return mUserId;
    }

    public void setMUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getMName() {
        return mName;
    }

    public void setMName(String mName) {
        this.mName = mName;
    }

    public String getMHeadUrl() {
        return mHeadUrl;
    }

    public void setMHeadUrl(String mHeadUrl) {
        this.mHeadUrl = mHeadUrl;
    }

    public int getFuction() {
        return fuction;
    }

    public void setFuction(int fuction) {
        this.fuction = fuction;
    }

    public boolean isModerator() {
        return moderator;
    }

    public void setModerator(boolean moderator) {
        this.moderator = moderator;
    }
}
