/*
 * Parcelable value object for a voice room invitation, holding room id, inviter, room name,
 * compere, date, chat JID and type, all as strings. writeToParcel and the Parcel constructor move
 * the seven fields in one fixed order so an invite can pass between Android components.
 */
package com.snail.jj.xmpp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceInvite implements Parcelable {
    /**
     * 邀请的房间ID
     */
    private String roomId;
    /**
     * 邀请者的id
     */
    private String inviterJid;
    /**
     * 房间 名
     */
    private String roomName;
    /**
     * 主持人 名字
     */
    private String compere;

    private String date;

    private String chatJid;

    private String type;

    /**
     * Sets only the three identifying fields; roomName, compere, date and type stay null until
     * their setters run, and are parcelled as null if never set.
     */
    public VoiceInvite(String roomId, String inviterJid, String chatJid) {
        this.roomId = roomId;
        this.inviterJid = inviterJid;
        this.chatJid = chatJid;
    }

    /**
     * Reads in the same order writeToParcel writes: roomId, inviterJid, roomName, compere, date,
     * chatJid, type; reordering one side alone swaps values between fields.
     */
    protected VoiceInvite(Parcel in) {
        roomId = in.readString();
        inviterJid = in.readString();
        roomName = in.readString();
        compere = in.readString();
        date = in.readString();
        chatJid = in.readString();
        type = in.readString();
    }

    /**
     * Leaves every field null for callers that fill the invite through setters.
     */
    public VoiceInvite() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(inviterJid);
        dest.writeString(roomName);
        dest.writeString(compere);
        dest.writeString(date);
        dest.writeString(chatJid);
        dest.writeString(type);
    }

    public static final Creator<VoiceInvite> CREATOR = new Creator<VoiceInvite>() {
        @Override
        public VoiceInvite createFromParcel(Parcel in) {
            return new VoiceInvite(in);
        }

        @Override
        public VoiceInvite[] newArray(int size) {
            return new VoiceInvite[size];
        }
    };

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getInviterJid() {
        return inviterJid;
    }

    public void setInviterJid(String inviterJid) {
        this.inviterJid = inviterJid;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setCompere(String compere) {
        this.compere = compere;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getChatJid() {
        return chatJid;
    }

    public void setChatJid(String chatJid) {
        this.chatJid = chatJid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
