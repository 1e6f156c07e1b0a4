/*
 * Holds one file attached to a chat message. It moves between Android components as a Parcelable
 * and is stored as a database row through BaseSQLBean. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them. The database columns cover chat jid, message id,
 * name, uri and date, while the owner is parcelled but not stored.
 */
package com.snail.jj.xmpp.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class ChatFileBean implements Parcelable, BaseSQLBean<ChatFileBean> {

    /**
     * 当前文件属于谁的会话
     */
    public String chat_jid;

    /**
     * messageId  MessageBean
     */
    public String msg_id;
    /**
     * 文件路径
     */
    public String uri;
    /**
     * 文件名
     */
    public String name;
    /**
     * 文件生成时间
     */
    public long date;
    /**
     * 文件所有者
     */
    public String ownner;

    public ChatFileBean() {
    }

    public String getChat_jid() {
        return chat_jid;
    }

    public void setChat_jid(String chat_jid) {
        this.chat_jid = chat_jid;
    }

    /**
     * The read order must match writeToParcel (chat_jid, msg_id, ownner, date, uri, name);
     * reordering either side puts values into the wrong fields.
     */
    private ChatFileBean(Parcel in) {
        chat_jid = in.readString();
        msg_id = in.readString();
        ownner = in.readString();
        date = in.readLong();
        uri = in.readString();
        name = in.readString();
    }

    public static final Creator<ChatFileBean> CREATOR = new Creator<ChatFileBean>() {
        @Override
        public ChatFileBean createFromParcel(Parcel in) {
            return new ChatFileBean(in);
        }

        @Override
        public ChatFileBean[] newArray(int size) {
            return new ChatFileBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chat_jid);
        dest.writeString(msg_id);
        dest.writeString(ownner);
        dest.writeLong(date);
        dest.writeString(uri);
        dest.writeString(name);
    }

    /**
     * 日期无法解析时使用当前时间；未给文件名时取路径中的文件名
     */
    public ChatFileBean(String chat_jid, String msg_id, String owner, String dateStr, String uri, String name) {
        this.chat_jid = chat_jid;
        this.msg_id = msg_id;
        ownner = owner;
        try {
            // Long.valueOf also throws NumberFormatException for null, so a missing date string
            // falls back to the current time in milliseconds as well; "1600000000000" is kept as
            // is.
            date = Long.valueOf(dateStr);
        } catch (NumberFormatException e) {
            date = System.currentTimeMillis();
        }
        this.uri = uri;
        if (TextUtils.isEmpty(name)) {
            // With no name given, a uri of "/sdcard/docs/b.pdf" gives the name "b.pdf", and a null
            // uri gives a fixed placeholder name.
            this.name = null != uri ? new File(uri).getName() : "已删除";
        } else {
            this.name = name;
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("chat_jid", chat_jid);
        values.put("msg_id", msg_id);
        values.put("file_name", name);
        values.put("file_uri", uri);
        values.put("file_date", date);
        return values;
    }

    @Override
    public ChatFileBean cursorToBean(Cursor cursor) {
        // Fills this instance in place and returns it, and returns null for a null or closed
        // cursor; columns missing from the query leave the current field values unchanged.
        if (cursor != null && !cursor.isClosed()) {
            int index = cursor.getColumnIndex("chat_jid");
            if (index >= 0)
                chat_jid = cursor.getString(index);
            index = cursor.getColumnIndex("msg_id");
            if (index >= 0)
                msg_id = cursor.getString(index);
            index = cursor.getColumnIndex("file_date");
            if (index >= 0)
                date = cursor.getLong(index);
            index = cursor.getColumnIndex("file_name");
            if (index >= 0)
                name = cursor.getString(index);
            index = cursor.getColumnIndex("file_uri");
            if (index >= 0)
                uri = cursor.getString(index);
            return this;
        } else {
            return null;
        }

    }
}
