/*
 * Carries one chat's summary row (name, avatar, unread count, draft, latest message, flags and
 * remark) between SQLite, Android parcels and callers, and tracks whether it has changed. Integer
 * fields use -1 to mean unset, and toContentValues leaves any unset integer out so a write does
 * not overwrite that column. Every setter compares the new value with the old one and, once
 * setAdd(false) has marked the bean as an existing row, raises isUpdate on the first real change.
 * Callers can then read isAdd and isUpdate to tell a new bean from a changed one. The two flags
 * are neither parcelled nor stored.
 */
package com.snail.jj.xmpp.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.snail.jj.utils.AccountUtils;

import java.util.Objects;

public class StatisBean implements Parcelable, BaseSQLBean<StatisBean> {

    /**
     * 房间JID
     */
    private String chatJid;
    /**
     * 房间名称
     */
    private String chatName;
    /**
     * 房间头像
     */
    private String chatHeaderUrl;
    /**
     * 未读消息条数
     */
    private int chatUnreadMessages = -1;
    /**
     * 草稿信息
     */
    private String chatDraft = null;
    /**
     * 最新一条聊天记录
     */
    private String chatLastestMessage = null;
    /**
     * 最新一条消息的类型
     */
    private int chatLastestMessageType = -1;
    /**
     * 最新消息的时间
     */
    private String chatLastestTime = null;
    /**
     * 是否置顶
     */
    private int chatTop = -1;
    /**
     * 是否标记
     */
    private int chatSign = -1;
    /**
     * 是否免打扰
     */
    private int chatNodisturbing = -1;
    /**
     * 是否为单人或多人
     */
    private int chatType = -1;
    private String chatMessageId;
    /**
     * 备注信息
     */
    private String chatRemark;

    /**
     * 是否为新添加对象
     */
    private boolean isAdd = true;
    /**
     * 是否为更新对象
     */
    private boolean isUpdate = false;

    /**
     * A bean made here starts with isAdd true, isUpdate false and all integer fields at -1, so its
     * setters never raise the update flag until setAdd(false) is called.
     */
    public StatisBean() {
    }

    /**
     * Runs through the setters while isAdd is still true, so rebuilding from a parcel never sets
     * isUpdate; the flags are not in the parcel, so the copy always starts as a new bean whatever
     * the sender's flags were.
     */
    protected StatisBean(Parcel in) {
        this.setChatJid(in.readString());
        this.setChatName(in.readString());
        this.setChatHeaderUrl(in.readString());
        this.setChatUnreadMessages(in.readInt());
        this.setChatTop(in.readInt());
        this.setChatDraft(in.readString());
        this.setChatLastestMessage(in.readString());
        this.setChatLastestMessageType(in.readInt());
        this.setChatLastestTime(in.readString());
        this.setChatSign(in.readInt());
        this.setChatNodisturbing(in.readInt());
        this.setChatType(in.readInt());
        this.setChatMessageId(in.readString());
        this.setChatRemark(in.readString());
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("chat_id", getChatJid());
        values.put("chat_name", getChatName());
        values.put("chat_url", getChatHeaderUrl());
        // -1 marks an integer as never set, and skipping it keeps an update from writing -1 over
        // the stored value. Example: a bean with only chatTop set to 1 yields chat_top=1 and no
        // chat_unread_message, chat_lastest_message_type, chat_sign, chat_no_disturbing or
        // chat_type keys.
        if (getChatUnreadMessages() != -1) {
            values.put("chat_unread_message", getChatUnreadMessages());
        }
        if (getChatTop() != -1) {
            values.put("chat_top", getChatTop());
        }
        // String fields are always put, even when null, so they overwrite the column on update;
        // chat_draft goes through getChatDraft and is stored as an empty string rather than null.
        values.put("chat_draft", getChatDraft());
        values.put("chat_lastest_message", getChatLastestMessage());
        if (getChatLastestMessageType() != -1) {
            values.put("chat_lastest_message_type", getChatLastestMessageType());
        }
        values.put("chat_lastest_time", getChatLastestTime());
        if (getChatSign() != -1) {
            values.put("chat_sign", getChatSign());
        }
        if (getChatNodisturbing() != -1) {
            values.put("chat_no_disturbing", getChatNodisturbing());
        }
        if (getChatType() != -1) {
            values.put("chat_type", getChatType());
        }
        values.put("chat_message_id", getChatMessageId());
        values.put("chat_remark", getChatRemark());
        return values;
    }

    /**
     * Fills this instance from the current row and returns it; the cursor must contain all
     * fourteen columns. Because each setter compares against the previous values, loading counts
     * as a change if setAdd(false) was called before this, and does not while isAdd is still true.
     */
    @Override
    public StatisBean cursorToBean(Cursor cursor) {
        String chatJid = cursor.getString(cursor.getColumnIndex("chat_id"));
        String chatName = cursor.getString(cursor.getColumnIndex("chat_name"));
        String chatUrl = cursor.getString(cursor.getColumnIndex("chat_url"));
        int chatUnreadMessage = cursor.getInt(cursor.getColumnIndex("chat_unread_message"));
        int chatTop = cursor.getInt(cursor.getColumnIndex("chat_top"));
        String chatDraft = cursor.getString(cursor.getColumnIndex("chat_draft"));
        String chatLastestMessage = cursor.getString(cursor.getColumnIndex("chat_lastest_message"));
        int messageType = cursor.getInt(cursor.getColumnIndex("chat_lastest_message_type"));
        String chatLastestTime = cursor.getString(cursor.getColumnIndex("chat_lastest_time"));
        int chatSign = cursor.getInt(cursor.getColumnIndex("chat_sign"));
        int chatCasDisturbing = cursor.getInt(cursor.getColumnIndex("chat_no_disturbing"));
        int chatType = cursor.getInt(cursor.getColumnIndex("chat_type"));
        String chatMessageId = cursor.getString(cursor.getColumnIndex("chat_message_id"));
        String chatRemark = cursor.getString(cursor.getColumnIndex("chat_remark"));
        setChatJid(chatJid);
        setChatName(chatName);
        setChatHeaderUrl(chatUrl);
        setChatUnreadMessages(chatUnreadMessage);
        setChatTop(chatTop);
        setChatDraft(chatDraft);
        setChatLastestMessage(chatLastestMessage);
        setChatLastestMessageType(messageType);
        setChatLastestTime(chatLastestTime);
        setChatSign(chatSign);
        setChatNodisturbing(chatCasDisturbing);
        setChatType(chatType);
        setChatMessageId(chatMessageId);
        setChatRemark(chatRemark);
        return this;
    }

    public static final Creator<StatisBean> CREATOR = new Creator<StatisBean>() {
        @Override
        public StatisBean createFromParcel(Parcel in) {
            return new StatisBean(in);
        }

        @Override
        public StatisBean[] newArray(int size) {
            return new StatisBean[size];
        }
    };

    public String getChatJid() {
        return chatJid;
    }

    /**
     * Pattern shared by every setter: while isAdd is false, a value different from the current
     * one, compared null-safely with Objects.equals, sets isUpdate to true. The setters only ever
     * raise the flag, never clear it, so resetting it is up to the caller through
     * setUpdate(false).
     */
    public void setChatJid(String chatJid) {
        if (!isAdd() && !Objects.equals(chatJid, this.chatJid)) {
            setUpdate(true);
        }
        this.chatJid = chatJid;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        if (!isAdd() && !Objects.equals(chatName, this.chatName)) {
            setUpdate(true);
        }
        this.chatName = chatName;
    }

    public String getChatHeaderUrl() {
        return chatHeaderUrl;
    }

    public void setChatHeaderUrl(String chatHeaderUrl) {
        if (!isAdd() && !Objects.equals(chatHeaderUrl, this.chatHeaderUrl)) {
            setUpdate(true);
        }
        this.chatHeaderUrl = chatHeaderUrl;
    }

    public int getChatUnreadMessages() {
        return chatUnreadMessages;
    }

    public void setChatUnreadMessages(int chatUnreadMessages) {
        // The int arguments are boxed for Objects.equals, which compares the boxed values, so 3
        // against 3 leaves isUpdate alone and 3 against 4 raises it.
        if (!isAdd() && !Objects.equals(chatUnreadMessages, this.chatUnreadMessages)) {
            setUpdate(true);
        }
        this.chatUnreadMessages = chatUnreadMessages;
    }

    public int getChatTop() {
        return chatTop;
    }

    public void setChatTop(int chatTop) {
        if (!isAdd() && !Objects.equals(chatTop, this.chatTop)) {
            setUpdate(true);
        }
        this.chatTop = chatTop;
    }

    public String getChatLastestMessage() {
        return chatLastestMessage;
    }

    public void setChatLastestMessage(String chatLastestMessage) {
        if (!isAdd() && !Objects.equals(chatLastestMessage, this.chatLastestMessage)) {
            setUpdate(true);
        }
        this.chatLastestMessage = chatLastestMessage;
    }

    public String getChatLastestTime() {
        return chatLastestTime;
    }

    public void setChatLastestTime(String chatLastestTime) {
        if (!isAdd() && !Objects.equals(chatLastestTime, this.chatLastestTime)) {
            setUpdate(true);
        }
        this.chatLastestTime = chatLastestTime;
    }

    public int getChatSign() {
        return chatSign;
    }

    public void setChatSign(int chatSign) {
        if (!isAdd() && !Objects.equals(chatSign, this.chatSign)) {
            setUpdate(true);
        }
        this.chatSign = chatSign;
    }

    public int getChatNodisturbing() {
        return chatNodisturbing;
    }

    public void setChatNodisturbing(int chatNodisturbing) {
        if (!isAdd() && !Objects.equals(chatNodisturbing, this.chatNodisturbing)) {
            setUpdate(true);
        }
        this.chatNodisturbing = chatNodisturbing;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        if (!isAdd() && !Objects.equals(chatType, this.chatType)) {
            setUpdate(true);
        }
        this.chatType = chatType;
    }

    /**
     * Not a stored field: it returns the signed-in account's JID from AccountUtils on each call
     * and is neither parcelled nor put into ContentValues.
     */
    public String getUserMaster() {
        return AccountUtils.getAccountJid();
    }

    public String getChatDraft() {
        // Null and empty drafts both come back as "", so callers, toContentValues and
        // writeToParcel never see a null draft; a parcel round trip turns a null draft into an
        // empty string.
        return TextUtils.isEmpty(chatDraft) ? "" : chatDraft;
    }

    public void setChatDraft(String chatDraft) {
        if (!isAdd() && !Objects.equals(chatDraft, this.chatDraft)) {
            setUpdate(true);
        }
        this.chatDraft = chatDraft;
    }

    public int getChatLastestMessageType() {
        return chatLastestMessageType;
    }

    public void setChatLastestMessageType(int chatLastestMessageType) {
        if (!isAdd() && !Objects.equals(chatLastestMessageType, this.chatLastestMessageType)) {
            setUpdate(true);
        }
        this.chatLastestMessageType = chatLastestMessageType;
    }

    public String getChatMessageId() {
        return chatMessageId;
    }

    public void setChatMessageId(String chatMessageId) {
        if (!isAdd() && !Objects.equals(chatMessageId, this.chatMessageId)) {
            setUpdate(true);
        }
        this.chatMessageId = chatMessageId;
    }

    public String getChatRemark() {
        return chatRemark;
    }

    public void setChatRemark(String chatRemark) {
        if (!isAdd() && !Objects.equals(chatRemark, this.chatRemark)) {
            setUpdate(true);
        }
        this.chatRemark = chatRemark;
    }

    public boolean isAdd() {
        return isAdd;
    }

    /**
     * Passing false turns on change tracking in the setters; passing true turns it off again
     * without touching isUpdate.
     */
    public void setAdd(boolean add) {
        isAdd = add;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * The setters only ever pass true here, so calling this with false is the only way the flag
     * goes back down.
     */
    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types must match StatisBean(Parcel)
        dest.writeString(getChatJid());
        // Strings and ints follow exactly the order the constructor reads them, with chatTop
        // directly after chatUnreadMessages rather than in field order; isAdd and isUpdate are
        // left out.
        dest.writeString(getChatName());
        dest.writeString(getChatHeaderUrl());
        dest.writeInt(getChatUnreadMessages());
        dest.writeInt(getChatTop());
        dest.writeString(getChatDraft());
        dest.writeString(getChatLastestMessage());
        dest.writeInt(getChatLastestMessageType());
        dest.writeString(getChatLastestTime());
        dest.writeInt(getChatSign());
        dest.writeInt(getChatNodisturbing());
        dest.writeInt(getChatType());
        dest.writeString(getChatMessageId());
        dest.writeString(getChatRemark());
    }

    @Override
    public String toString() {
        // Unlike the parcel, lists isAdd and isUpdate, and shows the raw chatDraft, which may be
        // null, instead of the getter's empty string.
        return "StatisBean{" +
                "chatJid='" + chatJid + '\'' +
                ", chatName='" + chatName + '\'' +
                ", chatHeaderUrl='" + chatHeaderUrl + '\'' +
                ", chatUnreadMessages=" + chatUnreadMessages +
                ", chatDraft='" + chatDraft + '\'' +
                ", chatLastestMessage='" + chatLastestMessage + '\'' +
                ", chatLastestMessageType=" + chatLastestMessageType +
                ", chatLastestTime='" + chatLastestTime + '\'' +
                ", chatTop=" + chatTop +
                ", chatSign=" + chatSign +
                ", chatNodisturbing=" + chatNodisturbing +
                ", chatType=" + chatType +
                ", chatMessageId='" + chatMessageId + '\'' +
                ", chatRemark='" + chatRemark + '\'' +
                ", isAdd=" + isAdd +
                ", isUpdate=" + isUpdate +
                '}';
    }
}
