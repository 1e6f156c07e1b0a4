/*
 * Holds one app update record (id, file URL, shown version, date, description, version name,
 * numeric version and a force flag) and passes it between Android components as a Parcelable. It
 * is filled either from an AppGrayInfoBean.VersionBean or by reading a Parcel, and the getters and
 * setters expose each field as is. writeToParcel and the Parcel constructor must use the same
 * field order and types. If they differ, every later field reads back misaligned.
 */
package com.snail.jj.block.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.snail.jj.net.product.bean.AppGrayInfoBean;

public class UpdateInfo implements Parcelable {

    private int NId;
    private String SUpdateDate;
    private double SVersionNo;
    private String SFileUrl;
    private String SUpdateDesc;
    private String SVersionName;
    private String SShowVersion;
    private boolean isForceUpdate;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: an int, five strings, a
     * double, then one byte for the flag.
     */
    protected UpdateInfo(Parcel in) {
        NId = in.readInt();
        SFileUrl = in.readString();
        SShowVersion = in.readString();
        SUpdateDate = in.readString();
        SUpdateDesc = in.readString();
        SVersionName = in.readString();
        SVersionNo = in.readDouble();
        // The flag travels as a single byte, and any nonzero value reads back as true, so 1 gives
        // true and 0 gives false.
        isForceUpdate = in.readByte() != 0;
    }

    public UpdateInfo(AppGrayInfoBean.VersionBean versionBean) {
        this.NId = versionBean.getNId();
        this.SFileUrl = versionBean.getSFileUrl();
        this.SShowVersion = versionBean.getSShowVersion();
        // The update date is taken from the bean's begin time, since the bean is read through
        // getSBeginTime here.
        this.SUpdateDate = versionBean.getSBeginTime();
        this.SUpdateDesc = versionBean.getSUpdateDesc();
        this.SVersionName = versionBean.getSVersionName();
        this.SVersionNo = versionBean.getSVersionNo();
        this.isForceUpdate = versionBean.isIsForceUpdate();
    }

    public int getNId() {
        return NId;
    }

    public void setNId(int NId) {
        this.NId = NId;
    }

    public String getSFileUrl() {
        return SFileUrl;
    }

    public void setSFileUrl(String SFileUrl) {
        this.SFileUrl = SFileUrl;
    }

    public String getSShowVersion() {
        return SShowVersion;
    }

    public void setSShowVersion(String SShowVersion) {
        this.SShowVersion = SShowVersion;
    }

    public String getSUpdateDate() {
        return SUpdateDate;
    }

    public void setSUpdateDate(String SUpdateDate) {
        this.SUpdateDate = SUpdateDate;
    }

    public String getSUpdateDesc() {
        return SUpdateDesc;
    }

    public void setSUpdateDesc(String SUpdateDesc) {
        this.SUpdateDesc = SUpdateDesc;
    }

    public String getSVersionName() {
        return SVersionName;
    }

    public void setSVersionName(String SVersionName) {
        this.SVersionName = SVersionName;
    }

    public double getSVersionNo() {
        return SVersionNo;
    }

    public void setSVersionNo(double SVersionNo) {
        this.SVersionNo = SVersionNo;
    }

    public boolean isIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    /**
     * The platform uses this to rebuild instances from a Parcel, and the Parcelable contract
     * requires the field to be named CREATOR.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that no special objects such as file descriptors are in the
        // parcelled content.
        return 0;
    }

    /**
     * This order is the wire format read back by the Parcel constructor, so a new field must go at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(NId);
        dest.writeString(SFileUrl);
        dest.writeString(SShowVersion);
        dest.writeString(SUpdateDate);
        dest.writeString(SUpdateDesc);
        dest.writeString(SVersionName);
        dest.writeDouble(SVersionNo);
        // Booleans are written as a byte, 1 for true and 0 for false, to match the read in the
        // constructor.
        dest.writeByte((byte) (isForceUpdate ? 1 : 0));
    }

}
