/*
 * Holds one participant of a reserved meeting: user id, display name, and an avatar address with
 * its MD5. The class has no logic, and every field may be null.
 */
package com.snail.jj.reservation;

/**
 * 预约会议的参会成员（"reservation_add"/"reservation_del" 为加减按钮）
 */
public class MemberBean {
    private String userId;
    private String userName;
    private String avatarUrl;
    /**
     * Kept next to avatarUrl. It is only stored here and never checked against the image.
     */
    private String avatarMd5;

    /**
     * Leaves every field null. It is needed wherever a bean is built empty and then filled through
     * setters.
     */
    public MemberBean() {
    }

    /**
     * Sets only the id and name. Both avatar fields stay null until they are set separately.
     */
    public MemberBean(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarMd5() {
        return avatarMd5;
    }

    public void setAvatarMd5(String avatarMd5) {
        this.avatarMd5 = avatarMd5;
    }
}
