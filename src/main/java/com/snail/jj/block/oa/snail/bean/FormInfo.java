/*
 * Wraps a list of MultiFormBean entries together with a Code and a Message, and carries the whole
 * result across Android components as a Parcelable. writeToParcel writes Code, then Message, then
 * the list. The Parcel constructor reads them back in that order and rebuilds each list item
 * through MultiFormBean.CREATOR.
 */
package com.snail.jj.block.oa.snail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.snail.jj.block.oa.snail.ui.form.MultiFormBean;

import java.util.List;

/**
 * Description 获取申请表单列表
 */

public class FormInfo implements Parcelable {
    private int Code;
    private String Message;
    private List<MultiFormBean> Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public List<MultiFormBean> getData() {
        return Data;
    }

    public void setData(List<MultiFormBean> data) {
        Data = data;
    }

    @Override
    public String toString() {
        return "FormInfo{" +
                "Code=" + Code +
                ", Message='" + Message + '\'' +
                ", Data=" + Data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Code);
        dest.writeString(this.Message);
        // writeTypedList writes a marker for a null list, and createTypedArrayList returns null
        // for that marker, so a null Data comes back as null rather than as an empty list.
        dest.writeTypedList(this.Data);
    }

    public FormInfo() {
    }

    protected FormInfo(Parcel in) {
        this.Code = in.readInt();
        this.Message = in.readString();
        // The item creator must belong to the same type that was written; each element is rebuilt
        // by MultiFormBean's own Parcel reading.
        this.Data = in.createTypedArrayList(MultiFormBean.CREATOR);
    }

    public static final Parcelable.Creator<FormInfo> CREATOR = new Parcelable.Creator<FormInfo>() {
        @Override
        public FormInfo createFromParcel(Parcel source) {
            return new FormInfo(source);
        }

        @Override
        public FormInfo[] newArray(int size) {
            return new FormInfo[size];
        }
    };
}
