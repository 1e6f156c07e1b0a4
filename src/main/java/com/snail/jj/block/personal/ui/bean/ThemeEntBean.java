/*
 * Carries one enterprise's theme data: an id, a name, a theme colour and two start-page values. It
 * moves between components as a Parcelable and is stored in a database through toContentValues and
 * cursorToBean, which map four fields to the columns app_start_page, ent_id, ent_name and
 * theme_color; SAppStartPage43 travels only through the Parcel.
 */
package com.snail.jj.block.personal.ui.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.snail.jj.xmpp.bean.BaseSQLBean;

public class ThemeEntBean implements Parcelable, BaseSQLBean<ThemeEntBean> {

    /**
     * SAppStartPage169 : string
     * SAppStartPage43 : string
     * SEntId : string
     * SEntName : string
     * SThemeColour : string
     */
    private String SAppStartPage169;
    private String SAppStartPage43;
    private String SEntId;
    private String SEntName;
    private String SThemeColour;

    public ThemeEntBean() {
    }

    /**
     * Reads the five strings in the same order writeToParcel writes them; any change to one order
     * must be made to the other.
     */
    protected ThemeEntBean(Parcel in) {
        this.SAppStartPage169 = in.readString();
        this.SAppStartPage43 = in.readString();
        this.SEntId = in.readString();
        this.SEntName = in.readString();
        this.SThemeColour = in.readString();
    }

    public String getSAppStartPage169() {
        return SAppStartPage169;
    }

    public void setSAppStartPage169(String SAppStartPage169) {
        this.SAppStartPage169 = SAppStartPage169;
    }

    public String getSAppStartPage43() {
        return SAppStartPage43;
    }

    public void setSAppStartPage43(String SAppStartPage43) {
        this.SAppStartPage43 = SAppStartPage43;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public String getSEntName() {
        return SEntName;
    }

    public void setSEntName(String SEntName) {
        this.SEntName = SEntName;
    }

    public String getSThemeColour() {
        return SThemeColour;
    }

    public void setSThemeColour(String SThemeColour) {
        this.SThemeColour = SThemeColour;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.SAppStartPage169);
        dest.writeString(this.SAppStartPage43);
        dest.writeString(this.SEntId);
        dest.writeString(this.SEntName);
        dest.writeString(this.SThemeColour);
    }

    public static final Parcelable.Creator<ThemeEntBean> CREATOR = new Parcelable.Creator<ThemeEntBean>() {
        @Override
        public ThemeEntBean createFromParcel(Parcel source) {
            return new ThemeEntBean(source);
        }

        @Override
        public ThemeEntBean[] newArray(int size) {
            return new ThemeEntBean[size];
        }
    };

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // Null or empty fields are left out, so those columns are absent from the result rather
        // than set to null or empty.
        if(!TextUtils.isEmpty(SAppStartPage169)) {
            // The app_start_page column receives SAppStartPage169.
            contentValues.put("app_start_page", SAppStartPage169);
        }
        if(!TextUtils.isEmpty(SEntId)) {
            contentValues.put("ent_id", SEntId);
        }
        if(!TextUtils.isEmpty(SEntName)) {
            contentValues.put("ent_name", SEntName);
        }
        if(!TextUtils.isEmpty(SThemeColour)) {
            contentValues.put("theme_color", SThemeColour);
        }
        return contentValues;
    }

    /**
     * Fills this instance from the cursor's current row and returns it rather than creating a new
     * bean, so the caller must position the cursor on a row first; a null or closed cursor gives
     * null.
     */
    @Override
    public ThemeEntBean cursorToBean(Cursor cursor) {
        if(cursor == null || cursor.isClosed()){
            return null;
        }
        int columnIndex = cursor.getColumnIndex("app_start_page");
        // getColumnIndex returns -1 for a missing column, so a field whose column is absent from
        // the query keeps its previous value.
        if(columnIndex >= 0) {
            SAppStartPage169 = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("ent_id");
        if(columnIndex >= 0) {
            SEntId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("ent_name");
        if(columnIndex >= 0) {
            SEntName = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("theme_color");
        if(columnIndex >= 0) {
            SThemeColour = cursor.getString(columnIndex);
        }
        return this;
    }
}
