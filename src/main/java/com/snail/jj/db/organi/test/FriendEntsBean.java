/*
 * Holds one friend-enterprise id and converts it to a SQLite row, from a cursor row, and through
 * an Android Parcel.
 */
package com.snail.jj.db.organi.test;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.snail.jj.xmpp.bean.BaseSQLBean;

public class FriendEntsBean implements Parcelable, BaseSQLBean<FriendEntsBean> {
    /**
     * Stored under the column ent_id, not a column named after this field, in both toContentValues
     * and cursorToBean.
     */
    private String entFriendId;

    public String getEntFriendId() {
        return entFriendId;
    }

    public void setEntFriendId(String entFriendId) {
        this.entFriendId = entFriendId;
    }

    public static final Creator<FriendEntsBean> CREATOR = new Creator<FriendEntsBean>() {
        @Override
        public FriendEntsBean createFromParcel(Parcel in) {
            return new FriendEntsBean(in);
        }

        @Override
        public FriendEntsBean[] newArray(int size) {
            return new FriendEntsBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entFriendId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FriendEntsBean() {
    }

    protected FriendEntsBean(Parcel in) {
        entFriendId = in.readString();
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // A null or empty id yields empty ContentValues.
        if (!TextUtils.isEmpty(entFriendId))
            contentValues.put("ent_id", entFriendId);
        return contentValues;
    }

    @Override
    public FriendEntsBean cursorToBean(Cursor cursor) {
        // Returns null for a null or closed cursor. Otherwise it reads ent_id from the current row
        // into this instance and returns this, leaving the id unchanged if the query has no such
        // column.
        if (cursor == null||cursor.isClosed())
            return null;
        int pos = cursor.getColumnIndex("ent_id");
        if (pos >= 0)
            this.entFriendId = cursor.getString(pos);
        return this;
    }
}
