/*
 * Carries the result of a room login: a numeric code, room mode, shared id, anchor, managers,
 * refused ids and the user list. Four flags tell whether the anchor, manager, abandon-video and
 * abandon-audio states changed. NotifyListener receives this type in both onSuccess and onFailed,
 * so one shape serves both outcomes.
 */
package com.dalleto.webrtc.service.sdk.bean;

import com.dalleto.webrtc.ui.bean.WUser;

import java.util.List;

public class LoginResultBean {


    private String sharedId;




    private String roomMode;




    /**
     * Refused ids are held as a List, while managers below are an array. The setters keep the
     * caller's object itself, so later edits by the caller show through the getters.
     */
    private List<String> refuses;
    private String anchor;
    private String[] managers;
    /**
     * Stays 0, and each of the four flags below stays false, until its setter runs.
     */
    private int code;
    private List<WUser> wUserList;

    private boolean isAnchorUpdate;
    private boolean isManagerUpdate;
    private boolean isAbandonVideoUpdate;
    private boolean isAbandonAudioUpdate;

    public List<String> getRefuses() {
        return refuses;
    }
    public void setRefuses(List<String> listRefuse) {
        this.refuses = listRefuse;
    }


    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String[] getManagers() {
        return managers;
    }

    public void setManagers(String[] managers) {
        this.managers = managers;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<WUser> getwUserList() {
        return wUserList;
    }

    public void setwUserList(List<WUser> wUserList) {
        this.wUserList = wUserList;
    }


    public String getRoomMode() {
        return roomMode;
    }

    public void setRoomMode(String roomMode) {
        this.roomMode = roomMode;
    }

    public String getSharedId() {
        return sharedId;
    }

    /**
     * Stores its argument in sharedId, which getSharedId returns unchanged.
     */
    public void setSharedId(String sharedScreenId) {
        this.sharedId = sharedScreenId;
    }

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

}
