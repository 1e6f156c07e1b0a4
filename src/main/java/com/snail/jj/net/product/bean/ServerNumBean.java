/*
 * Holds one user entry of ten string fields and moves it between three forms: an Android Parcel, a
 * database row and an EmpFriBean. Parcel writing and reading share one fixed field order,
 * toContentValues maps fields to column names such as user_id and ent_name, and cursorToBean reads
 * those same column names back into this instance. toFriEmpBean copies a subset of the fields into
 * a new EmpFriBean and hands the show name to PinyinUtil.
 */
package com.snail.jj.net.product.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.xmpp.bean.BaseSQLBean;

public class ServerNumBean implements Parcelable,BaseSQLBean<ServerNumBean> {
    private String SUserId;
    private String SShowName;
    private String SAccount;
    private String SAvatar;
    private String SAvatarMd5;
    private String SMail;
    private String SStatus;
    private String SSignature;

    /**
     * entId and entName pass through the Parcel, ContentValues and cursor conversions like the
     * other eight fields, but toFriEmpBean copies only entId.
     */
    private String entId;
    private String entName;

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getSUserId() {
        return SUserId;
    }

    public void setSUserId(String SUserId) {
        this.SUserId = SUserId;
    }

    public String getSShowName() {
        return SShowName;
    }

    public void setSShowName(String SShowName) {
        this.SShowName = SShowName;
    }

    public String getSAccount() {
        return SAccount;
    }

    public void setSAccount(String SAccount) {
        this.SAccount = SAccount;
    }

    public String getSAvatar() {
        return SAvatar;
    }

    public void setSAvatar(String SAvatar) {
        this.SAvatar = SAvatar;
    }

    public String getSAvatarMd5() {
        return SAvatarMd5;
    }

    public void setSAvatarMd5(String SAvatarMd5) {
        this.SAvatarMd5 = SAvatarMd5;
    }

    public String getSMail() {
        return SMail;
    }

    public void setSMail(String SMail) {
        this.SMail = SMail;
    }

    public String getSStatus() {
        return SStatus;
    }

    public void setSStatus(String SStatus) {
        this.SStatus = SStatus;
    }

    public String getSSignature() {
        return SSignature;
    }

    public void setSSignature(String SSignature) {
        this.SSignature = SSignature;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ten strings go out in this order, and the Parcel constructor must repeat it exactly;
        // a new field has to be added at the same position in both places.
        dest.writeString(this.SUserId);
        dest.writeString(this.SShowName);
        dest.writeString(this.SAccount);
        dest.writeString(this.SAvatar);
        dest.writeString(this.SAvatarMd5);
        dest.writeString(this.SMail);
        dest.writeString(this.SStatus);
        dest.writeString(this.SSignature);
        dest.writeString(this.entId);
        dest.writeString(this.entName);
    }

    /**
     * Declared explicitly because the Parcel constructor removes the implicit no-argument one;
     * every field starts null.
     */
    public ServerNumBean() {
    }

    protected ServerNumBean(Parcel in) {
        this.SUserId = in.readString();
        this.SShowName = in.readString();
        this.SAccount = in.readString();
        this.SAvatar = in.readString();
        this.SAvatarMd5 = in.readString();
        this.SMail = in.readString();
        this.SStatus = in.readString();
        this.SSignature = in.readString();
        this.entId = in.readString();
        this.entName = in.readString();
    }

    public static final Creator<ServerNumBean> CREATOR = new Creator<ServerNumBean>() {
        @Override
        public ServerNumBean createFromParcel(Parcel source) {
            return new ServerNumBean(source);
        }

        @Override
        public ServerNumBean[] newArray(int size) {
            return new ServerNumBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Each field is put only when it is non-null and non-empty, so a blank value adds no key
        // at all instead of storing null or an empty string; for example SMail = "" and entName =
        // null give values without mail and ent_name, and an all-blank bean gives empty
        // ContentValues.
        if (!TextUtils.isEmpty(SUserId)) {
            values.put("user_id", SUserId);
        }
        if (!TextUtils.isEmpty(SShowName)) {
            values.put("show_name", SShowName);
        }
        if (!TextUtils.isEmpty(SAccount)) {
            values.put("account", SAccount);
        }
        if (!TextUtils.isEmpty(SAvatar)) {
            values.put("avatar", SAvatar);
        }
        if (!TextUtils.isEmpty(SAvatarMd5)) {
            values.put("avatar_md5", SAvatarMd5);
        }
        if (!TextUtils.isEmpty(SMail)) {
            values.put("mail", SMail);
        }
        if (!TextUtils.isEmpty(SStatus)) {
            values.put("status", SStatus);
        }
        if (!TextUtils.isEmpty(SSignature)) {
            values.put("signature", SSignature);
        }
        if (!TextUtils.isEmpty(entId)) {
            values.put("ent_id", entId);
        }
        if (!TextUtils.isEmpty(entName)) {
            values.put("ent_name", entName);
        }
        return values;
    }

    @Override
    public ServerNumBean cursorToBean(Cursor cursor) {
        // A null or closed cursor yields null and leaves this bean untouched.
        if (cursor != null && !cursor.isClosed()) {
            // Reads only the row the cursor currently points at and never moves the cursor, so the
            // caller must position it first.
            int index;
            // getColumnIndex returns -1 for a column missing from the query, so that field keeps
            // its earlier value; only columns present in the cursor are copied.
            if ((index = cursor.getColumnIndex("user_id")) >= 0) {
                SUserId = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("show_name")) >= 0) {
                SShowName = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("account")) >= 0) {
                SAccount = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("avatar")) >= 0) {
                SAvatar = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("avatar_md5")) >= 0) {
                SAvatarMd5 = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("mail")) >= 0) {
                SMail = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("status")) >= 0) {
                SStatus = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("signature")) >= 0) {
                SSignature = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("ent_id")) >= 0) {
                entId = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("ent_name")) >= 0) {
                entName = cursor.getString(index);
            }
            // Returns this same instance, filled in place, rather than a new bean.
            return this;
        }
        return null;
    }


    public EmpFriBean toFriEmpBean() {
        // Copies only user id, show name, avatar, avatar md5, mail and entId; account, status,
        // signature and entName are not carried over.
        EmpFriBean friBean = new EmpFriBean();
        friBean.setSUserid(SUserId);
        friBean.setSShowName(SShowName);
        friBean.setSAvatar(SAvatar);
        friBean.setSAvatarmd5(SAvatarMd5);
        friBean.setSEmpMail(SMail);
        friBean.setSEntId(entId);
        // Hands PinyinUtil the show name and the list from the new bean's getEmpNamePinyinUnits;
        // nothing is assigned from the call, so any output reaches friBean only through that list.
        PinyinUtil.chineseStringToPinyinUnit(SShowName, friBean.getEmpNamePinyinUnits());
        return friBean;
    }
}
