/*
 * Holds per-enterprise approval settings as a Code, a Message and a list of DataBean entries, and
 * carries them between components as a Parcelable. Each DataBean holds an enterprise id, a panel
 * index, a can-apply flag, a domain, a name and a theme string. The outer object parcels Code,
 * Message and then the list; each DataBean then writes and reads its own six fields. Both levels
 * depend on the writes and the reads keeping the same order.
 */
package com.snail.jj.block.oa.snail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Description 多企业并行时 获取审批人配置
 */

public class FormMergeInfo implements Parcelable {

    /**
     * Code : 0
     * Message : 获取配置成功
     */

    private int Code;
    private String Message;
    private List<DataBean> Data;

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

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> data) {
        Data = data;
    }

    @Override
    public String toString() {
        return "FormMergeInfo{" +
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
        // The list is written item by item through each DataBean's writeToParcel. A null list
        // comes back as null on the reading side.
        dest.writeTypedList(this.Data);
    }

    public FormMergeInfo() {
    }

    protected FormMergeInfo(Parcel in) {
        this.Code = in.readInt();
        this.Message = in.readString();
        // Rebuilds each element through DataBean.CREATOR, so the element format is set entirely by
        // DataBean's own write and read methods.
        this.Data = in.createTypedArrayList(DataBean.CREATOR);
    }

    public static final Parcelable.Creator<FormMergeInfo> CREATOR = new Parcelable.Creator<FormMergeInfo>() {
        @Override
        public FormMergeInfo createFromParcel(Parcel source) {
            return new FormMergeInfo(source);
        }

        @Override
        public FormMergeInfo[] newArray(int size) {
            return new FormMergeInfo[size];
        }
    };

    /**
     * Static nested, so it can be built without an outer FormMergeInfo. It has no no-argument
     * constructor, only the five-value one and the Parcel one.
     */
    public static class DataBean implements Parcelable {
        /**
         * EntId : 620
         * AprovePanelIndex : 1
         * CanApplyForm : true
         */

        private String EntId;
        private int AprovePanelIndex;
        private boolean CanApplyForm;
        private String OADomain;
        private String EntName;
        /**
         * The initializer runs before either constructor body. The five-value constructor keeps
         * this default, while the Parcel constructor replaces it with the parceled value, which is
         * null if the sender held null.
         */
        private String EntTheme="#F08200";

        public String getEntId() {
            return EntId;
        }

        public void setEntId(String entId) {
            EntId = entId;
        }

        public int getAprovePanelIndex() {
            return AprovePanelIndex;
        }

        public void setAprovePanelIndex(int aprovePanelIndex) {
            AprovePanelIndex = aprovePanelIndex;
        }

        public boolean isCanApplyForm() {
            return CanApplyForm;
        }

        public void setCanApplyForm(boolean canApplyForm) {
            CanApplyForm = canApplyForm;
        }

        public String getOADomain() {
            return OADomain;
        }

        public void setOADomain(String OADomain) {
            this.OADomain = OADomain;
        }

        public String getEntName() {
            return EntName;
        }

        public void setEntName(String entName) {
            EntName = entName;
        }

        public String getEntTheme() {
            return EntTheme;
        }

        public void setEntTheme(String entTheme) {
            EntTheme = entTheme;
        }

        /**
         * Sets five fields and leaves EntTheme at its default string; change it afterwards with
         * setEntTheme.
         */
        public DataBean(String entId, int aprovePanelIndex, boolean canApplyForm, String OADomain, String entName) {
            this.EntId = entId;
            this.AprovePanelIndex = aprovePanelIndex;
            this.CanApplyForm = canApplyForm;
            this.OADomain = OADomain;
            this.EntName = entName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.EntId);
            dest.writeInt(this.AprovePanelIndex);
            // The flag goes out as one byte, 1 for true and 0 for false. The reader treats any
            // non-zero byte as true.
            dest.writeByte(this.CanApplyForm ? (byte) 1 : (byte) 0);
            dest.writeString(this.OADomain);
            dest.writeString(this.EntName);
            // EntTheme comes last in both writing and reading; moving it on one side only would
            // hand its value to another field.
            dest.writeString(this.EntTheme);
        }

        /**
         * Protected, so subclasses can reuse it; the reads mirror writeToParcel's order of string,
         * int, byte and three strings.
         */
        protected DataBean(Parcel in) {
            this.EntId = in.readString();
            this.AprovePanelIndex = in.readInt();
            this.CanApplyForm = in.readByte() != 0;
            this.OADomain = in.readString();
            this.EntName = in.readString();
            this.EntTheme = in.readString();
        }

        /**
         * This is the creator that FormMergeInfo's reading side passes to createTypedArrayList to
         * rebuild each entry.
         */
        public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public String toString() {
            // Lists all six fields, including the theme.
            return "DataBean{" +
                    "EntId='" + EntId + '\'' +
                    ", AprovePanelIndex=" + AprovePanelIndex +
                    ", CanApplyForm=" + CanApplyForm +
                    ", OADomain='" + OADomain + '\'' +
                    ", EntName='" + EntName + '\'' +
                    ", EntTheme='" + EntTheme + '\'' +
                    '}';
        }
    }
}
