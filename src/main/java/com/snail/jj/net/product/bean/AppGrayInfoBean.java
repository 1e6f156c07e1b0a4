/*
 * Holds a reply with a code, its text, a ServerBean and a VersionBean. The class is Parcelable,
 * but only codeInfo and code are written to and read from the Parcel. As a result, server and
 * version are null on any copy rebuilt from a Parcel. The two nested classes are plain getter and
 * setter holders and are not Parcelable themselves.
 */
package com.snail.jj.net.product.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppGrayInfoBean implements Parcelable {


    /**
     * Not part of the Parcel form; it can only be set through setServer.
     */
    private ServerBean server;

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    /**
     * Like server, this is kept only in memory and is not parceled.
     */
    private VersionBean version;

    private String codeInfo;
    private int code;

    public ServerBean getServer() {
        return server;
    }

    public void setServer(ServerBean server) {
        this.server = server;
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
     * Version details stored as given. The begin and end times are raw strings and are never
     * parsed here. SVersionNo is a double, NId an int and isForceUpdate a boolean; everything else
     * is text.
     */
    public static class VersionBean {

        private boolean isForceUpdate;
        private int NId;
        private String SBeginTime;
        private String SEndTime;
        private String SFileUrl;
        private String SShowVersion;
        private String SUpdateDesc;
        private String SVersionName;
        private double SVersionNo;

        /**
         * The getter repeats "Is" because the field itself is called isForceUpdate; it returns
         * false when never set.
         */
        public boolean isIsForceUpdate() {
            return isForceUpdate;
        }

        public void setIsForceUpdate(boolean isForceUpdate) {
            this.isForceUpdate = isForceUpdate;
        }

        public int getNId() {
            return NId;
        }

        public void setNId(int NId) {
            this.NId = NId;
        }

        public String getSBeginTime() {
            return SBeginTime;
        }

        public void setSBeginTime(String SBeginTime) {
            this.SBeginTime = SBeginTime;
        }

        public String getSEndTime() {
            return SEndTime;
        }

        public void setSEndTime(String SEndTime) {
            this.SEndTime = SEndTime;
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
    }

    /**
     * Server details stored as given. SClients, SIps and both times are single strings with no
     * splitting or parsing done here.
     */
    public static class ServerBean {

        private int NId;
        private String SBeginTime;
        private String SClients;
        private String SEndTime;
        private String SIps;

        public int getNId() {
            return NId;
        }

        public void setNId(int NId) {
            this.NId = NId;
        }

        public String getSBeginTime() {
            return SBeginTime;
        }

        public void setSBeginTime(String SBeginTime) {
            this.SBeginTime = SBeginTime;
        }

        public String getSClients() {
            return SClients;
        }

        public void setSClients(String SClients) {
            this.SClients = SClients;
        }

        public String getSEndTime() {
            return SEndTime;
        }

        public void setSEndTime(String SEndTime) {
            this.SEndTime = SEndTime;
        }

        public String getSIps() {
            return SIps;
        }

        public void setSIps(String SIps) {
            this.SIps = SIps;
        }

        @Override
        public String toString() {
            // Prints all five fields for logging; unset strings show as null and an unset NId as
            // 0.
            return "ServerBean{" +
                    "NId=" + NId +
                    ", SBeginTime='" + SBeginTime + '\'' +
                    ", SClients='" + SClients + '\'' +
                    ", SEndTime='" + SEndTime + '\'' +
                    ", SIps='" + SIps + '\'' +
                    '}';
        }
    }

    /**
     * Reads codeInfo and then code, the same order writeToParcel uses; a new parceled field must
     * be added at the same position in both.
     */
    protected AppGrayInfoBean(Parcel in) {
        codeInfo = in.readString();
        code = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing after code is written, so server and version do not survive parceling.
        dest.writeString(codeInfo);
        dest.writeInt(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses CREATOR to rebuild instances, which is why the Parcel constructor can stay
     * protected.
     */
    public static final Creator<AppGrayInfoBean> CREATOR = new Creator<AppGrayInfoBean>() {
        @Override
        public AppGrayInfoBean createFromParcel(Parcel in) {
            return new AppGrayInfoBean(in);
        }

        @Override
        public AppGrayInfoBean[] newArray(int size) {
            return new AppGrayInfoBean[size];
        }
    };
}
