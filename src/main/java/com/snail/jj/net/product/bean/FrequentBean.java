/*
 * Response holder with a numeric code, its text and a list of DataBean entries, each a status plus
 * an IdBean with a user id and a frequenter user id. It is Parcelable, but writeToParcel and the
 * Parcel constructor move only codeInfo and code, so data is null in any copy made by CREATOR.
 */
package com.snail.jj.net.product.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FrequentBean implements Parcelable {
    private String codeInfo;
    private int code;
    private List<DataBean> data;

    /**
     * The only constructor, and it is protected. It reads codeInfo then code, and that order must
     * match writeToParcel.
     */
    protected FrequentBean(Parcel in) {
        codeInfo = in.readString();
        code = in.readInt();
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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.codeInfo);
        dest.writeInt(this.code);
    }

    public static final Creator<FrequentBean> CREATOR = new Creator<FrequentBean>() {
        @Override
        public FrequentBean createFromParcel(Parcel in) {
            return new FrequentBean(in);
        }

        @Override
        public FrequentBean[] newArray(int size) {
            return new FrequentBean[size];
        }
    };

    public static class DataBean {
        private String SStatus;
        private IdBean id;

        public String getSStatus() {
            return SStatus;
        }

        public void setSStatus(String SStatus) {
            this.SStatus = SStatus;
        }

        public IdBean getId() {
            return id;
        }

        public void setId(IdBean id) {
            this.id = id;
        }

        /**
         * Pairs the two user ids as one value in DataBean's id field, each kept as the string set.
         */
        public static class IdBean {
            private String SFrequenterUserId;
            private String SUserId;

            public String getSFrequenterUserId() {
                return SFrequenterUserId;
            }

            public void setSFrequenterUserId(String SFrequenterUserId) {
                this.SFrequenterUserId = SFrequenterUserId;
            }

            public String getSUserId() {
                return SUserId;
            }

            public void setSUserId(String SUserId) {
                this.SUserId = SUserId;
            }
        }
    }
}
