/*
 * Holds the fields of a person's detail view, including a list of departments and a list of extra
 * key-value fields. Only ExtBean can be written to a Parcel; the outer class and DeptBean are
 * plain public-field holders.
 */
package com.snail.jj.block.personal.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DetailTabBean {
    public String realName;

    public String num;
    public String phone;
    public String leader;

    public String comMail;
    public String friendMail;

    public String comName;
    public String positon;
    public String place;
    public List<DeptBean> construct;
    public List<ExtBean> extInfo;


    public static class ExtBean implements Parcelable{
        public String key;//字段名称
        public String value;//字段值
        public boolean isAfterName;//字段开关

        public ExtBean(String key, String value, boolean isAfterName) {
            this.key = key;
            this.value = value;
            this.isAfterName = isAfterName;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.key);
            dest.writeString(this.value);
            // The boolean goes as one byte, 1 for true and 0 for false; reading treats any nonzero
            // byte as true.
            dest.writeByte(this.isAfterName ? (byte) 1 : (byte) 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ExtBean> CREATOR = new Creator<ExtBean>() {
            @Override
            public ExtBean createFromParcel(Parcel source) {
                return new ExtBean(source);
            }

            @Override
            public ExtBean[] newArray(int size) {
                return new ExtBean[size];
            }
        };

        protected ExtBean(Parcel in) {
            this.key = in.readString();
            this.value = in.readString();
            this.isAfterName = in.readByte() != 0;
        }
    }

    public static class DeptBean {

        public String entid;
        public String deptid;
        public String deptname;

        public DeptBean(String entid, String deptid, String deptname) {
            this.entid = entid;
            this.deptid = deptid;
            this.deptname = deptname;
        }
    }


}
