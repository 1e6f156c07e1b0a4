/*
 * Holds one employee entry of a friend enterprise and converts it to and from a SQLite row and an
 * Android Parcel. toContentValues and cursorToBean share six literal column names, and
 * writeToParcel and the Parcel constructor share one field order, so each pair must change
 * together.
 */
package com.snail.jj.db.organi.test;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.snail.jj.xmpp.bean.BaseSQLBean;

public class FriendEntEmpBean implements Parcelable, BaseSQLBean<FriendEntEmpBean> {

    private String entId;
    private String empName;
    private String status;
    private String userId;
    /**
     * The two letter fields start as empty strings rather than null, so a fresh bean puts neither
     * all_letters nor first_letters into ContentValues.
     */
    private String CFirstLetters = "";
    private String CAllLetters = "";

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCFirstLetters() {
        return CFirstLetters;
    }

    public void setCFirstLetters(String CFirstLetters) {
        this.CFirstLetters = CFirstLetters;
    }

    public String getCAllLetters() {
        return CAllLetters;
    }

    public void setCAllLetters(String CAllLetters) {
        this.CAllLetters = CAllLetters;
    }

    public FriendEntEmpBean() {
    }

    @Override
    public ContentValues toContentValues() {
        // Skips null and empty fields, so a bean with only entId and empName set yields two keys,
        // and an update with it leaves the other four columns untouched. Keys here come in a
        // different order from the Parcel fields, but ContentValues is keyed by name, so the order
        // has no effect.
        ContentValues contentValues = new ContentValues();
        if (!TextUtils.isEmpty(entId))
            contentValues.put("ent_id", entId);
        if (!TextUtils.isEmpty(empName))
            contentValues.put("emp_name", empName);
        if (!TextUtils.isEmpty(status))
            contentValues.put("status", status);
        if (!TextUtils.isEmpty(userId))
            contentValues.put("user_id", userId);
        if (!TextUtils.isEmpty(CAllLetters))
            contentValues.put("all_letters", CAllLetters);
        if (!TextUtils.isEmpty(CFirstLetters))
            contentValues.put("first_letters", CFirstLetters);
        return contentValues;
    }

    @Override
    public FriendEntEmpBean cursorToBean(Cursor cursor) {
        // Returns null for a null or closed cursor. Otherwise the current row fills this instance
        // and this is returned, and fields whose column the query lacks keep their values.
        if (cursor == null || cursor.isClosed())
            return null;

        int pos;

        pos = cursor.getColumnIndex("ent_id");
        if (pos >= 0)
            this.entId = cursor.getString(pos);
        pos = cursor.getColumnIndex("emp_name");
        if (pos >= 0)
            this.empName = cursor.getString(pos);
        pos = cursor.getColumnIndex("status");
        if (pos >= 0)
            this.status = cursor.getString(pos);
        pos = cursor.getColumnIndex("user_id");
        if (pos >= 0)
            this.userId = cursor.getString(pos);
        pos = cursor.getColumnIndex("all_letters");
        if (pos >= 0)
            this.CAllLetters = cursor.getString(pos);
        pos = cursor.getColumnIndex("first_letters");
        if (pos >= 0)
            this.CFirstLetters = cursor.getString(pos);
        return this;
    }

    public static final Creator<FriendEntEmpBean> CREATOR = new Creator<FriendEntEmpBean>() {
        @Override
        public FriendEntEmpBean createFromParcel(Parcel in) {
            return new FriendEntEmpBean(in);
        }

        @Override
        public FriendEntEmpBean[] newArray(int size) {
            return new FriendEntEmpBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six strings, with the first-letters field before the all-letters field, and the
        // Parcel constructor reads them back in the same order.
        dest.writeString(entId);
        dest.writeString(empName);
        dest.writeString(status);
        dest.writeString(userId);
        dest.writeString(CFirstLetters);
        dest.writeString(CAllLetters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the order writeToParcel wrote: entId, empName, status, userId, CFirstLetters,
     * CAllLetters.
     */
    protected FriendEntEmpBean(Parcel in) {
        entId = in.readString();
        empName = in.readString();
        status = in.readString();
        userId = in.readString();
        CFirstLetters = in.readString();
        CAllLetters = in.readString();
    }
}
