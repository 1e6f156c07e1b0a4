/*
 * Holds one enterprise record and moves it between three forms: SQLite rows through
 * toContentValues and cursorToBean, Android Parcels through CREATOR and writeToParcel, and debug
 * text through toString. The three list fields are stored in the database as Gson JSON text but
 * are not carried in the Parcel. The three boolean flags are carried in the Parcel but are never
 * written to or read from the database. Column names are literal strings repeated in both database
 * methods, so renaming a column means changing both, and the Parcel write and read sides must keep
 * one fixed field order.
 */
package com.snail.jj.db.organi.test;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.snail.jj.net.product.bean.EmpTempBean;
import com.snail.jj.net.product.bean.EntyBean;
import com.snail.jj.net.product.bean.OrganizeBaseBean;
import com.snail.jj.xmpp.bean.BaseSQLBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances are mutable, and cursorToBean overwrites fields in place, so reusing one instance for
 * two rows leaves it with a mix of values if the second query lacks some columns.
 */
public class EntsBean implements Parcelable, BaseSQLBean<EntsBean> {

    /**
     * Starts as an empty string rather than null, as do SUserId and the two letter fields;
     * toContentValues treats empty and null alike, so a fresh bean puts none of these keys.
     */
    private String SEntId = "";
    private String SEntName;
    private String SAddress;
    private String SEntsSStatus;
    private String SUserId = "";
    private String SJoinTime;
    private String SExitTime;
    private String Sstatus;
    /**
     * Saved as a JSON array in the public_codes column and rebuilt with a TypeToken in
     * cursorToBean, like empTemplates and customType; none of the three lists is written to the
     * Parcel, so a bean created from a Parcel has all three null.
     */
    private List<EntyBean.PublicCode> publicCodes;
    /**
     * Unlike empTemplates, this is kept as raw text, stored in dept_templates and parcelled as a
     * plain string with no JSON step.
     */
    private String deptTemplates;
    private List<EmpTempBean> empTemplates;
    private List<OrganizeBaseBean.CustomType> customType;
    private String SBusiness;
    private String SConnectPerson;
    private String SConnectPhone;
    private String SCreater;
    private String SEntCode;
    private String SEntNumber;
    private String isPrivate;
    private String CFirstLetters = "";
    private String CAllLetters = "";
    private String COperaTime;
    /**
     * These three flags live only in memory and in the Parcel: toContentValues writes no column
     * for them and cursorToBean never sets them, so a bean built with the no-argument constructor
     * and filled from a cursor has all three false.
     */
    private boolean isPrivacyPublic;
    private boolean isComNamePublic;
    private boolean isComPostPublic;

    public boolean isPrivacyPublic() {
        return isPrivacyPublic;
    }

    public void setPrivacyPublic(boolean privacyPublic) {
        isPrivacyPublic = privacyPublic;
    }

    public boolean isComNamePublic() {
        return isComNamePublic;
    }

    public void setComNamePublic(boolean comNamePublic) {
        isComNamePublic = comNamePublic;
    }

    public boolean isComPostPublic() {
        return isComPostPublic;
    }

    public void setComPostPublic(boolean comPostPublic) {
        isComPostPublic = comPostPublic;
    }

    public void setCustomType(List<OrganizeBaseBean.CustomType> customType) {
        this.customType = customType;
    }

    public void setSBusiness(String SBusiness) {
        this.SBusiness = SBusiness;
    }

    public void setSConnectPerson(String SConnectPerson) {
        this.SConnectPerson = SConnectPerson;
    }

    public void setSConnectPhone(String SConnectPhone) {
        this.SConnectPhone = SConnectPhone;
    }

    public void setSCreater(String SCreater) {
        this.SCreater = SCreater;
    }

    public void setSEntCode(String SEntCode) {
        this.SEntCode = SEntCode;
    }

    public void setSEntNumber(String SEntNumber) {
        this.SEntNumber = SEntNumber;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public List<OrganizeBaseBean.CustomType> getCustomType() {
        return customType;
    }

    public String getSBusiness() {
        return SBusiness;
    }

    public String getSConnectPerson() {
        return SConnectPerson;
    }

    public String getSConnectPhone() {
        return SConnectPhone;
    }

    public String getSCreater() {
        return SCreater;
    }

    public String getSEntCode() {
        return SEntCode;
    }

    public String getSEntNumber() {
        return SEntNumber;
    }

    public String getIsPrivate() {
        return isPrivate;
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

    public String getSAddress() {
        return SAddress;
    }

    public void setSAddress(String SAddress) {
        this.SAddress = SAddress;
    }

    public String getSEntsSStatus() {
        return SEntsSStatus;
    }

    public void setSEntsSStatus(String SEntsSStatus) {
        this.SEntsSStatus = SEntsSStatus;
    }

    public String getSUserId() {
        return SUserId;
    }

    public void setSUserId(String SUserId) {
        this.SUserId = SUserId;
    }

    public String getSJoinTime() {
        return SJoinTime;
    }

    public void setSJoinTime(String SJoinTime) {
        this.SJoinTime = SJoinTime;
    }

    public String getSExitTime() {
        return SExitTime;
    }

    public void setSExitTime(String SExitTime) {
        this.SExitTime = SExitTime;
    }

    public String getSstatus() {
        return Sstatus;
    }

    public void setSstatus(String sstatus) {
        Sstatus = sstatus;
    }

    public List<EntyBean.PublicCode> getPublicCodes() {
        return publicCodes;
    }

    public void setPublicCodes(List<EntyBean.PublicCode> publicCodes) {
        this.publicCodes = publicCodes;
    }

    public String getDeptTemplates() {
        return deptTemplates;
    }

    public void setDeptTemplates(String deptTemplates) {
        this.deptTemplates = deptTemplates;
    }

    public List<EmpTempBean> getEmpTemplates() {
        return empTemplates;
    }

    public void setEmpTemplates(List<EmpTempBean> empTemplates) {
        this.empTemplates = empTemplates;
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

    public String getCOperaTime() {
        return COperaTime;
    }

    public void setCOperaTime(String COperaTime) {
        this.COperaTime = COperaTime;
    }

    /**
     * Leaves every field at its declared default, so cursorToBean or the setters can fill it
     * afterwards.
     */
    public EntsBean() {
    }

    @Override
    public ContentValues toContentValues() {
        // Adds a key only when its value is non-empty, so a null or empty field produces no key at
        // all; for example a bean with only SEntId "e1" and SUserId "u1" set yields exactly the
        // keys ent_id and user_id. When these values are passed to an SQLite update, missing keys
        // leave those columns unchanged rather than clearing them.
        ContentValues cv = new ContentValues();
        //添加 id
        if (!TextUtils.isEmpty(SEntId))
            cv.put("ent_id", SEntId);
        if (!TextUtils.isEmpty(SEntName))
            cv.put("ent_name", SEntName);
        if (!TextUtils.isEmpty(SAddress))
            cv.put("address", SAddress);
        if (!TextUtils.isEmpty(SEntsSStatus))
            cv.put("ent_status", SEntsSStatus);
        if (!TextUtils.isEmpty(SUserId))
            cv.put("user_id", SUserId);
        if (!TextUtils.isEmpty(SJoinTime))
            cv.put("join_time", SJoinTime);
        if (!TextUtils.isEmpty(SExitTime))
            cv.put("exit_time", SExitTime);
        if (!TextUtils.isEmpty(Sstatus))
            cv.put("status", Sstatus);
        // Each non-empty list is serialised to JSON text with a new Gson instance; an empty list
        // is treated like null and gives no key, so an empty list is never stored as an empty JSON
        // array.
        if (publicCodes != null && !publicCodes.isEmpty())
            cv.put("public_codes", new Gson().toJson(publicCodes));
        if (!TextUtils.isEmpty(deptTemplates))
            cv.put("dept_templates", deptTemplates);
        if (empTemplates != null && !empTemplates.isEmpty())
            cv.put("emp_templates", new Gson().toJson(empTemplates));
        if (customType != null && !customType.isEmpty())
            cv.put("custom_type", new Gson().toJson(customType));
        if (!TextUtils.isEmpty(SBusiness))
            cv.put("business", SBusiness);
        if (!TextUtils.isEmpty(SConnectPerson))
            cv.put("connect_person", SConnectPerson);
        if (!TextUtils.isEmpty(SConnectPhone))
            cv.put("connect_phone", SConnectPhone);
        if (!TextUtils.isEmpty(SCreater))
            cv.put("creater", SCreater);
        if (!TextUtils.isEmpty(SEntCode))
            cv.put("ent_code", SEntCode);
        if (!TextUtils.isEmpty(SEntNumber))
            cv.put("ent_number", SEntNumber);
        if (!TextUtils.isEmpty(isPrivate))
            cv.put("isprivate", isPrivate);
        if (!TextUtils.isEmpty(CFirstLetters))
            cv.put("first_letters", CFirstLetters);
        if (!TextUtils.isEmpty(CAllLetters))
            cv.put("all_letters", CAllLetters);
        if (!TextUtils.isEmpty(COperaTime))
            cv.put("opera_time", COperaTime);

        return cv;
    }

    @Override
    public EntsBean cursorToBean(Cursor cursor) {
        // Returns null for a missing or closed cursor instead of throwing. Otherwise it fills this
        // same instance from the row the cursor currently points at, so the caller must position
        // the cursor first.
        if (cursor == null || cursor.isClosed())
            return null;

        int pos;

        // getColumnIndex returns -1 for a column the query did not select, so each field is set
        // only when its column is present; fields whose columns are absent keep their current
        // values.
        pos = cursor.getColumnIndex("ent_id");
        if (pos >= 0)
            this.SEntId = cursor.getString(pos);
        pos = cursor.getColumnIndex("ent_name");
        if (pos >= 0)
            this.SEntName = cursor.getString(pos);
        pos = cursor.getColumnIndex("address");
        if (pos >= 0)
            this.SAddress = cursor.getString(pos);
        pos = cursor.getColumnIndex("ent_status");
        if (pos >= 0)
            this.SEntsSStatus = cursor.getString(pos);
        pos = cursor.getColumnIndex("user_id");
        if (pos >= 0)
            this.SUserId = cursor.getString(pos);
        pos = cursor.getColumnIndex("join_time");
        if (pos >= 0)
            this.SJoinTime = cursor.getString(pos);
        pos = cursor.getColumnIndex("exit_time");
        if (pos >= 0)
            this.SExitTime = cursor.getString(pos);
        pos = cursor.getColumnIndex("status");
        if (pos >= 0)
            this.Sstatus = cursor.getString(pos);
        pos = cursor.getColumnIndex("public_codes");
        if (pos >= 0) {
            // The TypeToken keeps the element type that generic erasure would lose, so Gson builds
            // PublicCode objects rather than generic maps; a null string from the column reaches
            // fromJson as null and leaves the list null.
            Type type = new TypeToken<ArrayList<EntyBean.PublicCode>>() {
            }.getType();
            this.publicCodes = new Gson().fromJson(cursor.getString(pos), type);
        }
        pos = cursor.getColumnIndex("dept_templates");
        if (pos >= 0)
            this.deptTemplates = cursor.getString(pos);
        // Same JSON decoding as public_codes, here producing EmpTempBean elements.
        pos = cursor.getColumnIndex("emp_templates");
        if (pos >= 0) {
            Type type = new TypeToken<ArrayList<EmpTempBean>>() {
            }.getType();
            this.empTemplates = new Gson().fromJson(cursor.getString(pos), type);
        }
        // Same JSON decoding again, producing CustomType elements.
        pos = cursor.getColumnIndex("custom_type");
        if (pos >= 0) {
            Type type = new TypeToken<ArrayList<OrganizeBaseBean.CustomType>>() {
            }.getType();
            this.customType = new Gson().fromJson(cursor.getString(pos), type);
        }
        pos = cursor.getColumnIndex("business");
        if (pos >= 0)
            this.SBusiness = cursor.getString(pos);
        pos = cursor.getColumnIndex("connect_person");
        if (pos >= 0)
            this.SConnectPerson = cursor.getString(pos);
        pos = cursor.getColumnIndex("connect_phone");
        if (pos >= 0)
            this.SConnectPhone = cursor.getString(pos);
        pos = cursor.getColumnIndex("creater");
        if (pos >= 0)
            this.SCreater = cursor.getString(pos);
        pos = cursor.getColumnIndex("ent_code");
        if (pos >= 0)
            this.SEntCode = cursor.getString(pos);
        pos = cursor.getColumnIndex("ent_number");
        if (pos >= 0)
            this.SEntNumber = cursor.getString(pos);
        pos = cursor.getColumnIndex("isprivate");
        if (pos >= 0)
            this.isPrivate = cursor.getString(pos);
        pos = cursor.getColumnIndex("first_letters");
        if (pos >= 0)
            this.CFirstLetters = cursor.getString(pos);
        pos = cursor.getColumnIndex("all_letters");
        if (pos >= 0)
            this.CAllLetters = cursor.getString(pos);
        pos = cursor.getColumnIndex("opera_time");
        if (pos >= 0)
            this.COperaTime = cursor.getString(pos);
        // Returning this lets a caller fill and use a new bean in one expression.
        return this;
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the Parcel constructor below, and
     * newArray only allocates an array of empty slots.
     */
    public static final Creator<EntsBean> CREATOR = new Creator<EntsBean>() {
        @Override
        public EntsBean createFromParcel(Parcel in) {
            return new EntsBean(in);
        }

        @Override
        public EntsBean[] newArray(int size) {
            return new EntsBean[size];
        }
    };

    /**
     * Reads 19 strings and then 3 bytes in exactly the order writeToParcel writes them; changing
     * one order without the other shifts every later field. The list fields are not read and stay
     * null.
     */
    protected EntsBean(Parcel in) {
        SEntId = in.readString();
        SEntName = in.readString();
        SAddress = in.readString();
        SEntsSStatus = in.readString();
        SUserId = in.readString();
        SJoinTime = in.readString();
        SExitTime = in.readString();
        Sstatus = in.readString();
        deptTemplates = in.readString();
        SBusiness = in.readString();
        SConnectPerson = in.readString();
        SConnectPhone = in.readString();
        SCreater = in.readString();
        SEntCode = in.readString();
        SEntNumber = in.readString();
        isPrivate = in.readString();
        CFirstLetters = in.readString();
        CAllLetters = in.readString();
        COperaTime = in.readString();
        // Each flag travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isPrivacyPublic = in.readByte() != 0;
        isComNamePublic = in.readByte() != 0;
        isComPostPublic = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero declares that the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so null string fields
        // survive the round trip; the three lists are skipped here.
        dest.writeString(SEntId);
        dest.writeString(SEntName);
        dest.writeString(SAddress);
        dest.writeString(SEntsSStatus);
        dest.writeString(SUserId);
        dest.writeString(SJoinTime);
        dest.writeString(SExitTime);
        dest.writeString(Sstatus);
        dest.writeString(deptTemplates);
        dest.writeString(SBusiness);
        dest.writeString(SConnectPerson);
        dest.writeString(SConnectPhone);
        dest.writeString(SCreater);
        dest.writeString(SEntCode);
        dest.writeString(SEntNumber);
        dest.writeString(isPrivate);
        dest.writeString(CFirstLetters);
        dest.writeString(CAllLetters);
        dest.writeString(COperaTime);
        dest.writeByte((byte) (isPrivacyPublic ? 1 : 0));
        dest.writeByte((byte) (isComNamePublic ? 1 : 0));
        dest.writeByte((byte) (isComPostPublic ? 1 : 0));
    }

    @Override
    public String toString() {
        // Prints every field, including the three flags; the lists appear through their elements'
        // own toString.
        return "EntsBean{" +
                "SEntId='" + SEntId + '\'' +
                ", SEntName='" + SEntName + '\'' +
                ", SAddress='" + SAddress + '\'' +
                ", SEntsSStatus='" + SEntsSStatus + '\'' +
                ", SUserId='" + SUserId + '\'' +
                ", SJoinTime='" + SJoinTime + '\'' +
                ", SExitTime='" + SExitTime + '\'' +
                ", Sstatus='" + Sstatus + '\'' +
                ", publicCodes=" + publicCodes +
                ", deptTemplates='" + deptTemplates + '\'' +
                ", empTemplates=" + empTemplates +
                ", customType=" + customType +
                ", SBusiness='" + SBusiness + '\'' +
                ", SConnectPerson='" + SConnectPerson + '\'' +
                ", SConnectPhone='" + SConnectPhone + '\'' +
                ", SCreater='" + SCreater + '\'' +
                ", SEntCode='" + SEntCode + '\'' +
                ", SEntNumber='" + SEntNumber + '\'' +
                ", isPrivate='" + isPrivate + '\'' +
                ", CFirstLetters='" + CFirstLetters + '\'' +
                ", CAllLetters='" + CAllLetters + '\'' +
                ", COperaTime='" + COperaTime + '\'' +
                ", isPrivacyPublic=" + isPrivacyPublic +
                ", isComNamePublic=" + isComNamePublic +
                ", isComPostPublic=" + isComPostPublic +
                '}';
    }
}
