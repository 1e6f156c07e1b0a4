/*
 * Links an employee id to an enterprise id with a status. It moves between processes as a Parcel
 * and to and from a database row through ContentValues and Cursor. Both paths handle the same
 * three strings, and the database path uses the column names emp_id, ent_id and status.
 */
package com.snail.jj.net.product.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.snail.jj.xmpp.bean.BaseSQLBean;

public class EntManagerBean implements Parcelable, BaseSQLBean<EntManagerBean> {

    private String SEmpId;
    private String SEntId;
    private String SStatus;

    public String getSEmpId() {
        return SEmpId;
    }

    public void setSEmpId(String SEmpId) {
        this.SEmpId = SEmpId;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public String getSStatus() {
        return SStatus;
    }

    public void setSStatus(String SStatus) {
        this.SStatus = SStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order. A new field has to be
     * appended at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.SEmpId);
        dest.writeString(this.SEntId);
        dest.writeString(this.SStatus);
    }

    public EntManagerBean() {
    }

    protected EntManagerBean(Parcel in) {
        this.SEmpId = in.readString();
        this.SEntId = in.readString();
        this.SStatus = in.readString();
    }

    public static final Creator<EntManagerBean> CREATOR = new Creator<EntManagerBean>() {
        @Override
        public EntManagerBean createFromParcel(Parcel source) {
            return new EntManagerBean(source);
        }

        @Override
        public EntManagerBean[] newArray(int size) {
            return new EntManagerBean[size];
        }
    };

    /**
     * Fields that are null or empty are left out of the map instead of being stored as null, so a
     * bean with only SEmpId set yields a single key, emp_id.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(SEmpId))
            values.put("emp_id", SEmpId);
        if (!TextUtils.isEmpty(SEntId))
            values.put("ent_id", SEntId);
        if (!TextUtils.isEmpty(SStatus))
            values.put("status", SStatus);
        return values;
    }

    /**
     * Fills this instance from the cursor's current row and returns it, so the caller must
     * position the cursor first. A null or closed cursor returns null and changes nothing, and a
     * column missing from the cursor (index -1) leaves that field at its old value.
     */
    @Override
    public EntManagerBean cursorToBean(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        int empIdIndex = cursor.getColumnIndex("emp_id");
        if (empIdIndex >= 0) {
            this.SEmpId = cursor.getString(empIdIndex);
        }
        int entIdIndex = cursor.getColumnIndex("ent_id");
        if (entIdIndex >= 0) {
            this.SEntId = cursor.getString(entIdIndex);
        }
        int statusIndex = cursor.getColumnIndex("status");
        if (statusIndex >= 0) {
            this.SStatus = cursor.getString(statusIndex);
        }
        return this;
    }
}
