/*
 * Maps a chat's do-not-disturb entry (user id, chat jid and a date string) to and from a database
 * row, using the same column names user_id, chat_jid and date in both toContentValues and
 * cursorToBean.
 */
package com.snail.jj.xmpp.bean;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 聊天信息免打扰数据库
 */
public class DisturbingBean implements BaseSQLBean<DisturbingBean> {
    //用户id
    private String userId;
    //chatJid
    private String chatJid;
    //修改的时间
    private String date;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id",getUserId());
        values.put("chat_jid",getChatJid());
        values.put("date",getDate());
        return values;
    }

    @Override
    public DisturbingBean cursorToBean(Cursor cursor) {
        setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        setChatJid(cursor.getString(cursor.getColumnIndex("chat_jid")));
        setDate(cursor.getString(cursor.getColumnIndex("date")));
        return this;
    }
}
