/*
 * Holds one member's state in the meeting: identity fields, a status number and a role. The
 * constructor takes only the id and the status. Name, header URL, client id and chat id therefore
 * stay null until their setters are called.
 */
package com.dalleto.webrtc.ui.bean;

/** A member's state in the meeting: status as UserStatusBean, role 0 anchor, 1 manager, 2 member. */
public class UserMettingStatus {
    private String userId;
    private String userName;
    private String userHeaderUrl;
    private String clientId;
    private String chatJid;
    /**
     * Given by the constructor; no range check is made on it.
     */
    private int status;
    /**
     * Starts at 2, so a member created without setRole counts as an ordinary member.
     */
    private int role = 2;

    public UserMettingStatus(String userId, int status) {
        this.userId = userId;
        this.status = status;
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

    public String getUserHeaderUrl() {
        return userHeaderUrl;
    }

    public void setUserHeaderUrl(String userHeaderUrl) {
        this.userHeaderUrl = userHeaderUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getChatJid() {
        return chatJid;
    }

    public void setChatJid(String chatJid) {
        this.chatJid = chatJid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
