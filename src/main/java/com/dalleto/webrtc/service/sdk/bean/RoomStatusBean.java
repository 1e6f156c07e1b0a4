/*
 * Describes a room status change for one userId: refused and manager id lists, the room mode, four
 * flags marking which states were updated, and the ids kept in abandonAudioPre. NotifyListener's
 * onRoomStatus delivers it.
 */
package com.dalleto.webrtc.service.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class RoomStatusBean {

    private List<String> refuse;

    private List<String> manager;

    public List<String> getRefuse() {
        return refuse;
    }

    public void setRefuse(List<String> refuse) {
        this.refuse = refuse;
    }

    public List<String> getManager() {
        return manager;
    }

    public void setManager(List<String> manager) {
        this.manager = manager;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String userId;

    public String getRoomMode() {
        return roomMode;
    }

    public void setRoomMode(String roomMode) {
        this.roomMode = roomMode;
    }

    private String roomMode;

    private boolean isAnchorUpdate;
    private boolean isManagerUpdate;
    private boolean isAbandonVideoUpdate;
    private boolean isAbandonAudioUpdate;

    public boolean isAnchorUpdate() {
        return isAnchorUpdate;
    }

    public void setAnchorUpdate(boolean anchorUpdate) {
        isAnchorUpdate = anchorUpdate;
    }

    public boolean isManagerUpdate() {
        return isManagerUpdate;
    }

    public void setManagerUpdate(boolean managerUpdate) {
        isManagerUpdate = managerUpdate;
    }

    public boolean isAbandonVideoUpdate() {
        return isAbandonVideoUpdate;
    }

    public void setAbandonVideoUpdate(boolean abandonVideoUpdate) {
        isAbandonVideoUpdate = abandonVideoUpdate;
    }

    public boolean isAbandonAudioUpdate() {
        return isAbandonAudioUpdate;
    }

    public void setAbandonAudioUpdate(boolean abandonAudioUpdate) {
        isAbandonAudioUpdate = abandonAudioUpdate;
    }

    /**
     * Starts empty and is never reassigned, so getAbandonAudioPre never returns null. The getter
     * hands out this same list, so changes made through it alter the bean.
     */
    private List<String> abandonAudioPre = new ArrayList<>();



    public List<String> getAbandonAudioPre() {
        return abandonAudioPre;
    }

    /**
     * Copies the contents instead of storing the reference, unlike setRefuse and setManager. For
     * example, passing [a, b] and then adding c to the caller's list leaves the bean with [a, b].
     * Clearing first makes each call replace the contents rather than append to them.
     */
    public void setAbandonAudioPre(List<String> abandonAudioPre) {
        this.abandonAudioPre.clear();
        this.abandonAudioPre.addAll(abandonAudioPre);
    }
}
