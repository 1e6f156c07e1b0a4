/*
 * Response holder with a numeric code, its text, and a list of app entries. Each AppsEntity
 * carries an app's ids, name, kind, order, URL fields, status, types and menu id as set. It also
 * carries two values that are only set through their setters: a drawable resource id and an
 * isSnail flag. The avatar getter is the one accessor that transforms its field, because it
 * prefixes a base from AppUrl.
 */
package com.snail.jj.net.product.bean;

import com.snail.jj.base.AppUrl;

import java.util.List;

public class EnterAppBean {
    private String codeInfo;
    private int code;
    private List<AppsEntity> apps;

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setApps(List<AppsEntity> apps) {
        this.apps = apps;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public int getCode() {
        return code;
    }

    public List<AppsEntity> getApps() {
        return apps;
    }

    public static class AppsEntity {
        /**
         * Holds -1 until setDrawable stores a resource id, so readers can test for -1 to tell
         * whether one was assigned.
         */
        private int Drawable = -1;

        /**
         * False until setIsSnail is called; the getter is isSnail and the setter is setIsSnail.
         */
        private boolean isSnail = false;

        public boolean isSnail() {
            return isSnail;
        }

        public void setIsSnail(boolean snail) {
            isSnail = snail;
        }

        private String SAppId;
        private String SAppName;
        /**
         * Primitive int, so an entry whose order was never set reads 0.
         */
        private int NOrder;
        private String SAppKind;
        private String SAvatar;
        private String SIntroduce;
        private String SPcUrl;
        private String SGoUrl;
        private String SAppUrl;
        private String SStatus;
        private String SType;
        private String SOpenType;
        private String SMenuId;

        public void setNOrder(int NOrder) {
            this.NOrder = NOrder;
        }

        public void setSAppId(String SAppId) {
            this.SAppId = SAppId;
        }

        public void setSAppKind(String SAppKind) {
            this.SAppKind = SAppKind;
        }

        public void setSAppName(String SAppName) {
            this.SAppName = SAppName;
        }

        public void setSAppUrl(String SAppUrl) {
            this.SAppUrl = SAppUrl;
        }

        public void setSAvatar(String SAvatar) {
            this.SAvatar = SAvatar;
        }

        public void setSGoUrl(String SGoUrl) {
            this.SGoUrl = SGoUrl;
        }

        public void setSIntroduce(String SIntroduce) {
            this.SIntroduce = SIntroduce;
        }

        public void setSMenuId(String SMenuId) {
            this.SMenuId = SMenuId;
        }

        public void setSOpenType(String SOpenType) {
            this.SOpenType = SOpenType;
        }

        public void setSPcUrl(String SPcUrl) {
            this.SPcUrl = SPcUrl;
        }

        public void setSStatus(String SStatus) {
            this.SStatus = SStatus;
        }

        public void setSType(String SType) {
            this.SType = SType;
        }

        public int getNOrder() {
            return NOrder;
        }

        public String getSAppId() {
            return SAppId;
        }

        public String getSAppKind() {
            return SAppKind;
        }

        public String getSAppName() {
            return SAppName;
        }

        public String getSAppUrl() {
            return SAppUrl;
        }

        /**
         * Builds the full avatar address on each call by appending SAvatar to
         * AppUrl.getBaseUrlOrg(); for a stored a/b.png the result is that base followed by
         * a/b.png. String.concat throws NullPointerException when SAvatar is null, so SAvatar has
         * to be set before this is called, while the setter keeps the raw value.
         */
        public String getSAvatar() {
            return AppUrl.getBaseUrlOrg().concat(SAvatar);
        }

        public String getSGoUrl() {
            return SGoUrl;
        }

        public String getSIntroduce() {
            return SIntroduce;
        }

        public String getSMenuId() {
            return SMenuId;
        }

        public String getSOpenType() {
            return SOpenType;
        }

        public String getSPcUrl() {
            return SPcUrl;
        }

        public String getSStatus() {
            return SStatus;
        }

        public String getSType() {
            return SType;
        }

        public int getDrawable() {
            return Drawable;
        }

        public void setDrawable(int resId) {
            this.Drawable = resId;
        }
    }
}
