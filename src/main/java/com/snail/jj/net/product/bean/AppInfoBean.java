/*
 * Reply bean holding an UpdateInfo plus a code and its text. It is Parcelable, but only codeInfo
 * and code travel through the Parcel, in that order, so Data is null on a rebuilt copy.
 */
package com.snail.jj.net.product.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.snail.jj.block.login.bean.UpdateInfo;

public class AppInfoBean implements Parcelable {

    /**
     * The field name starts with a capital letter; its accessors are getData and setData.
     */
    private UpdateInfo Data;
    private String codeInfo;
    private int code;

    public UpdateInfo getData() {
        return Data;
    }

    public void setData(UpdateInfo Data) {
        this.Data = Data;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Must read in the same order as writeToParcel below: codeInfo first, then code.
     */
    protected AppInfoBean(Parcel in) {
        codeInfo = in.readString();
        code = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeInfo);
        dest.writeInt(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppInfoBean> CREATOR = new Creator<AppInfoBean>() {
        @Override
        public AppInfoBean createFromParcel(Parcel in) {
            return new AppInfoBean(in);
        }

        @Override
        public AppInfoBean[] newArray(int size) {
            return new AppInfoBean[size];
        }
    };
}
