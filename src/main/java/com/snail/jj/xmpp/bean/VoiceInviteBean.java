/*
 * Serializable invite payload for a voice room that keeps the invite type as text and maps it to a
 * number through a fixed name table.
 */
package com.snail.jj.xmpp.bean;

import java.io.Serializable;

public class VoiceInviteBean implements Serializable {

    /**
     * An entry's position in this array is the number getInviteTypeInt returns for it; inserting
     * or reordering entries changes the number of every entry after it.
     */
    private static final String[] voiceTypes = {"", "", "invite","refuse","destroy","changeRoom"};
    /**
     * 房间id
     */
    private String chatJid;

    /**
     * 房间内部密钥
     */
    private String roomKey;

    /**
     * 邀请类型
     */
    private String type;


    private String message;

    private String inviterJid;

    public String getInviterJid() {
        return inviterJid;
    }

    public void setInviterJid(String inviterJid) {
        this.inviterJid = inviterJid;
    }

    public String getChatJid() {
        return chatJid;
    }

    /**
     * Scans from index 1 for an entry equal to type and returns its position, so "invite" gives 2
     * and "refuse" gives 3; a null or unmatched type falls back to 4, the same number as
     * "destroy".
     */
    public int getInviteTypeInt() {
        final int length = voiceTypes.length;
        for (int i = 1; i < length; i++) {
            if (voiceTypes[i].equals(this.type)) {
                return i;
            }
        }
        return 4;
    }

    public void setChatJid(String chatJid) {
        this.chatJid = chatJid;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public void setRoomKey(String roomKey) {
        this.roomKey = roomKey;
    }

    public String getInviteType() {
        return type;
    }

    public void setInviteType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
