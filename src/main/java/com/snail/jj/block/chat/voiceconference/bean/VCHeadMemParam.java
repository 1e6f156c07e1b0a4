/*
 * A serializable record of one voice meeting member, whose identity is its user id alone.
 */
package com.snail.jj.block.chat.voiceconference.bean;

import java.io.Serializable;

/** A voice meeting member: fuction 1 online, 2 waiting, 3 offline, 4 refused, 5 calling. */
public class VCHeadMemParam implements Serializable {
    private String mUserId;
    private String mName;
    private String mHeadUrl;
    private int fuction;
    private boolean moderator;

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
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
    public void setIsMorderator(boolean moderator) {
        this.moderator = moderator;
    }

    /** The same member whatever its state. */
    @Override
    public boolean equals(Object o) {
        // Equality ignores name, avatar, state and the moderator flag, so a member with an updated
        // state still matches its old entry. Two members with null ids are equal.
        return o instanceof VCHeadMemParam && java.util.Objects.equals(mUserId, ((VCHeadMemParam) o).mUserId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps hash-based collections
        // consistent.
        return java.util.Objects.hashCode(mUserId);
    }
}
