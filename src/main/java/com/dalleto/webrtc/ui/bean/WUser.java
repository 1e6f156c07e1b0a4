/*
 * Plain holder for one room member as listed at login, with no logic. It carries ids, a name, a
 * header picture URL, a media string and a status number, all null or 0 until set.
 */
package com.dalleto.webrtc.ui.bean;

/** A member of the room as the login result lists it. */
public class WUser {
    private String userId;
    private String clientId;
    /**
     * This class calls it chatId, while UserMettingStatus holds a chatJid, so the names differ
     * between the two holders.
     */
    private String chatId;
    private String name;
    private String headerUrl;
    /**
     * Kept as one String; this class does not split or parse it.
     */
    private String medias;
    private int status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getMedias() {
        return medias;
    }

    public void setMedias(String medias) {
        this.medias = medias;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
