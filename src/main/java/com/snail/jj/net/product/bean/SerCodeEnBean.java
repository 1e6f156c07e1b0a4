/*
 * Holds a code, its text, a codeVersion string and a list of CodeInfosBean entries of four strings
 * each. The class is Parcelable, but only the three scalar fields cross a Parcel: writeToParcel
 * writes codeInfo, code and codeVersion in that order, the Parcel constructor reads them back in
 * the same order, and codeInfos is not written. After such a round trip codeInfos is null, so
 * getCodeInfos yields an empty list.
 */
package com.snail.jj.net.product.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SerCodeEnBean implements Parcelable {
    private String codeInfo;
    private int code;
    private String codeVersion;
    private List<CodeInfosBean> codeInfos;

    /**
     * Reads must follow the write order exactly; swapping readString and readInt would assign
     * values to the wrong fields.
     */
    protected SerCodeEnBean(Parcel in) {
        codeInfo = in.readString();
        code = in.readInt();
        codeVersion = in.readString();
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

    public String getCodeVersion() {
        return codeVersion;
    }

    public void setCodeVersion(String codeVersion) {
        this.codeVersion = codeVersion;
    }

    public List<CodeInfosBean> getCodeInfos() {
        // When no list was set, each call returns a fresh empty ArrayList, so items added to that
        // result are not kept; once a list is set, the stored list itself is returned.
        return codeInfos == null ? new ArrayList<CodeInfosBean>() : codeInfos;
    }

    public void setCodeInfos(List<CodeInfosBean> codeInfos) {
        this.codeInfos = codeInfos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeInfo);
        dest.writeInt(code);
        dest.writeString(codeVersion);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parceled contents hold no file descriptors.
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through CREATOR; createFromParcel delegates to the
     * protected constructor, and newArray only allocates a null-filled array.
     */
    public static final Creator<SerCodeEnBean> CREATOR = new Creator<SerCodeEnBean>() {
        @Override
        public SerCodeEnBean createFromParcel(Parcel in) {
            return new SerCodeEnBean(in);
        }

        @Override
        public SerCodeEnBean[] newArray(int size) {
            return new SerCodeEnBean[size];
        }
    };

    public static class CodeInfosBean {

        /**
         * SZhCodeInfo : Success
         * SEnCodeInfo : Success
         * SCode : 00
         * SVersion : v3 hotfix2
         */

        private String SZhCodeInfo;
        private String SEnCodeInfo;
        private String SCode;
        private String SVersion;

        public String getSCode() {
            return SCode;
        }

        public void setSCode(String SCode) {
            this.SCode = SCode;
        }

        public String getSEnCodeInfo() {
            return SEnCodeInfo;
        }

        public void setSEnCodeInfo(String SEnCodeInfo) {
            this.SEnCodeInfo = SEnCodeInfo;
        }

        public String getSVersion() {
            return SVersion;
        }

        public void setSVersion(String SVersion) {
            this.SVersion = SVersion;
        }

        public String getSZhCodeInfo() {
            return SZhCodeInfo;
        }

        public void setSZhCodeInfo(String SZhCodeInfo) {
            this.SZhCodeInfo = SZhCodeInfo;
        }
    }
}
