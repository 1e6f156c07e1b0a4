/*
 * Plain mutable holder for one user's row in a role-control list: who the user is, titles for the
 * manager, microphone and camera entries, three control flags, a second user id and a selection
 * flag. It has only getters and setters, so nothing validates or links the fields. Every field
 * starts at null or false until its setter is called.
 */
package com.dalleto.webrtc.ui.bean;

public class UserRoleControlBean {

    //用户ID
    private String userId;
    //用户头像 URL
    private String userHeaderUrl;
    //用户名称
    private String userName;

    /**
     * Title text for the manager entry; no code here derives it from managerStatus or any other
     * field.
     */
    private String managerTitle;
    //麦克风开关标题
    private String mutedTitle;
    //摄像头开关标题
    private String videoTitle;
    //麦克风被控制状态 可设置 ｜ 只能自己设置
    private boolean mutedStatus;
    //摄像头被控制状态 可设置 ｜ 只能自己设置
    private boolean videoStatus;
    //管理员权限状态 可设置 ｜ 只能自己设置
    private boolean managerStatus;

    /**
     * Stored independently of userId; no method here compares or links the two ids.
     */
    private String controlUserId;

    /**
     * Starts false; only setSelected changes it.
     */
    private boolean isSelected;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserHeaderUrl() {
        return userHeaderUrl;
    }

    public void setUserHeaderUrl(String userHeaderUrl) {
        this.userHeaderUrl = userHeaderUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getManagerTitle() {
        return managerTitle;
    }

    public void setManagerTitle(String managerTitle) {
        this.managerTitle = managerTitle;
    }

    public String getMutedTitle() {
        return mutedTitle;
    }

    public void setMutedTitle(String mutedTitle) {
        this.mutedTitle = mutedTitle;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public boolean isMutedStatus() {
        return mutedStatus;
    }

    public void setMutedStatus(boolean mutedStatus) {
        this.mutedStatus = mutedStatus;
    }

    public boolean isVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(boolean videoStatus) {
        this.videoStatus = videoStatus;
    }

    public boolean isManagerStatus() {
        return managerStatus;
    }

    public void setManagerStatus(boolean managerStatus) {
        this.managerStatus = managerStatus;
    }

    public String getControlUserId() {
        return controlUserId;
    }

    public void setControlUserId(String controlUserId) {
        this.controlUserId = controlUserId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
