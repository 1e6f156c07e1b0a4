/*
 * Plain holder for a group chat presence event: date, role, group chat JID, status, the group
 * user's name and the actor's Chinese name, all kept as unparsed strings.
 */
package com.snail.jj.xmpp.bean;

/**
 * Every field starts null and changes only through its setter; nothing is validated or converted.
 */
public class GroupPresenceBean {
    private String date;
    private String role;
    private String groupChatJid;
    private String status;
    private String groupUserName;
    private String actorChiName;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getGroupChatJid() {
        return groupChatJid;
    }

    public void setGroupChatJid(String groupChatJid) {
        this.groupChatJid = groupChatJid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGroupUserName() {
        return groupUserName;
    }

    public void setGroupUserName(String groupUserName) {
        this.groupUserName = groupUserName;
    }

    public String getActorChiName() {
        return actorChiName;
    }

    public void setActorChiName(String actorChiName) {
        this.actorChiName = actorChiName;
    }
}
