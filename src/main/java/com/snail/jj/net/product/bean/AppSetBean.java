/*
 * Reply bean with a code, its text and a list of DataBean rows whose settings are all strings. The
 * only constructor takes a Parcel, and parceling covers just codeInfo and code, in that order. So
 * data is null on a copy rebuilt from a Parcel.
 */
package com.snail.jj.net.product.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppSetBean implements Parcelable {


    private String codeInfo;
    private int code;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Not parceled; getData returns this same list, and it stays null until setData is called.
     */
    private List<DataBean> data;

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
     * Reads codeInfo then code; this order has to stay in step with writeToParcel.
     */
    protected AppSetBean(Parcel in) {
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

    public static final Creator<AppSetBean> CREATOR = new Creator<AppSetBean>() {
        @Override
        public AppSetBean createFromParcel(Parcel in) {
            return new AppSetBean(in);
        }

        @Override
        public AppSetBean[] newArray(int size) {
            return new AppSetBean[size];
        }
    };

    /**
     * Every value here, including the user id, is a String. Numeric-looking settings such as "0"
     * or "2" must therefore be compared as text, for example "0".equals(getSSound()), not parsed
     * implicitly.
     */
    public static class DataBean {
        /**
         * SPrivacyType : 1
         * SDisturbType : 0
         * SNotify : 2
         * SNotifyDetail : 0
         * SSound : 0
         */

        private String SPrivacyType;
        private String SDisturbType;
        private String SNotify;
        private String SNotifyDetail;
        private String SSound;
        private String SUserId;
        /**
         * Also kept as a String; no conversion to boolean or number happens in this class.
         */
        private String SNeedUploadLog;

        public String getSPrivacyType() {
            return SPrivacyType;
        }

        public void setSPrivacyType(String SPrivacyType) {
            this.SPrivacyType = SPrivacyType;
        }

        public String getSDisturbType() {
            return SDisturbType;
        }

        public void setSDisturbType(String SDisturbType) {
            this.SDisturbType = SDisturbType;
        }

        public String getSNotify() {
            return SNotify;
        }

        public void setSNotify(String SNotify) {
            this.SNotify = SNotify;
        }

        public String getSNotifyDetail() {
            return SNotifyDetail;
        }

        public void setSNotifyDetail(String SNotifyDetail) {
            this.SNotifyDetail = SNotifyDetail;
        }

        public String getSSound() {
            return SSound;
        }

        public void setSSound(String SSound) {
            this.SSound = SSound;
        }

        public String getSUserId() {
            return SUserId;
        }

        public void setSUserId(String SUserId) {
            this.SUserId = SUserId;
        }

        public String getSNeedUploadLog() {
            return SNeedUploadLog;
        }

        public void setSNeedUploadLog(String SNeedUploadLog) {
            this.SNeedUploadLog = SNeedUploadLog;
        }
    }
}
