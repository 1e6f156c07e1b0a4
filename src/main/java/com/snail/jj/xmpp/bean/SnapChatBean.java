/*
 * Holds one row of per-message read state for a chat, keyed by chat id and message id, and moves
 * it between SQLite and Android parcels. toContentValues and cursorToBean map the fields to the
 * columns chat_id, msg_id, is_read, time_read and type. writeToParcel and the Parcel constructor
 * carry the same five strings in one fixed order.
 */
package com.snail.jj.xmpp.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SnapChatBean implements Parcelable, BaseSQLBean<SnapChatBean> {

    private String chatId;
    private String messageId;
    /**
     * Defaults to "0", so a bean built with the no-arg constructor is written with that value
     * unless setIsRead runs first.
     */
    private String isRead = "0";//0:未读 1:已读
    private String readTime;
    private String type;//阅读的类型
    public SnapChatBean() {
    }

    /**
     * Reads the five strings in the order writeToParcel writes them: chatId, messageId, isRead,
     * readTime, type; changing either side alone shifts every later field.
     */
    protected SnapChatBean(Parcel in) {
        this.chatId = in.readString();
        this.messageId = in.readString();
        this.isRead = in.readString();
        this.readTime = in.readString();
        this.type = in.readString();
    }

    public static final Creator<SnapChatBean> CREATOR = new Creator<SnapChatBean>() {
        @Override
        public SnapChatBean createFromParcel(Parcel in) {
            return new SnapChatBean(in);
        }

        @Override
        public SnapChatBean[] newArray(int size) {
            return new SnapChatBean[size];
        }
    };

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("chat_id", chatId);
        values.put("msg_id", messageId);
        values.put("is_read", isRead);
        values.put("type", type);
        // An empty or null readTime is left out rather than stored, so an insert gets the column's
        // default and an update keeps the time already in the row.
        if (!TextUtils.isEmpty(readTime)) {
            values.put("time_read", readTime);
        }
        return values;
    }

    @Override
    public SnapChatBean cursorToBean(Cursor cursor) {
        // The cursor must be on a row and include all five columns; the values overwrite this
        // instance's fields and the same object is returned, so a reused bean is not a fresh copy.
        String chatId = cursor.getString(cursor.getColumnIndex("chat_id"));
        String messageId = cursor.getString(cursor.getColumnIndex("msg_id"));
        String isRead = cursor.getString(cursor.getColumnIndex("is_read"));
        String readTime = cursor.getString(cursor.getColumnIndex("time_read"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        setChatId(chatId);
        setMessageId(messageId);
        setIsRead(isRead);
        setReadTime(readTime);
        setType(type);
        return this;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.chatId);
        dest.writeString(this.messageId);
        dest.writeString(this.isRead);
        dest.writeString(this.readTime);
        dest.writeString(this.type);
    }
}
