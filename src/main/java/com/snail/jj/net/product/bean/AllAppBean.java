/*
 * Holds an app list reply: a code, its text, and a list of EntEntity groups, each with an id, a
 * name and its AppsEntity items. Every member is a plain field with a getter and setter, with two
 * exceptions. getSAvatar builds a full URL instead of returning the stored value. frequency is
 * also public, so it can be changed without the setter.
 */
package com.snail.jj.net.product.bean;

import com.snail.jj.base.AppUrl;

import java.io.Serializable;
import java.util.List;

public class AllAppBean {

    private String codeInfo;
    private int code;
    /**
     * Stays null until set; getEntApps hands back this same list object.
     */
    private List<EntEntity> entApps;

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEntApps(List<EntEntity> entApps) {
        this.entApps = entApps;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public int getCode() {
        return code;
    }

    public List<EntEntity> getEntApps() {
        return entApps;
    }

    /**
     * Unlike the nested AppsEntity, this class is not Serializable, so Java serialization works
     * for single app items but not for a whole group.
     */
    public static class EntEntity {

        private String entId;
        private String entName;
        private List<AppsEntity> apps;

        public void setEntId(String entId) {
            this.entId = entId;
        }

        public void setEntName(String entName) {
            this.entName = entName;
        }

        public void setApps(List<AppsEntity> apps) {
            this.apps = apps;
        }

        public String getEntId() {
            return entId;
        }

        public String getEntName() {
            return entName;
        }

        public List<AppsEntity> getApps() {
            return apps;
        }

        /**
         * Serializable, so one app item can be stored or passed whole; all its fields are String
         * or int, which serialize as they are.
         */
        public static class AppsEntity implements Serializable{

            private String SOpenType;
            private String SMenuId;
            private String SAppKind;
            private String SIntroduce;
            private String SAppId;
            private String SStatus;
            private String SAppUrl;
            private String SAvatar;
            private String SType;
            /**
             * The only int among the reply fields; it reads 0 when never set.
             */
            private int NOrder;
            private String SGoUrl;
            private String SAppName;
            private String SPcUrl;

            /**
             * Starts at 0 and can be changed directly or through setFrequency; the two paths write
             * the same field.
             */
            public int frequency;

            public void setSOpenType(String SOpenType) {
                this.SOpenType = SOpenType;
            }

            public void setSMenuId(String SMenuId) {
                this.SMenuId = SMenuId;
            }

            public void setSAppKind(String SAppKind) {
                this.SAppKind = SAppKind;
            }

            public void setSIntroduce(String SIntroduce) {
                this.SIntroduce = SIntroduce;
            }

            public void setSAppId(String SAppId) {
                this.SAppId = SAppId;
            }

            public void setSStatus(String SStatus) {
                this.SStatus = SStatus;
            }

            public void setSAppUrl(String SAppUrl) {
                this.SAppUrl = SAppUrl;
            }

            public void setSAvatar(String SAvatar) {
                this.SAvatar = SAvatar;
            }

            public void setSType(String SType) {
                this.SType = SType;
            }

            public void setNOrder(int NOrder) {
                this.NOrder = NOrder;
            }

            public void setSGoUrl(String SGoUrl) {
                this.SGoUrl = SGoUrl;
            }

            public void setSAppName(String SAppName) {
                this.SAppName = SAppName;
            }

            public void setSPcUrl(String SPcUrl) {
                this.SPcUrl = SPcUrl;
            }

            public int getNOrder() {
                return NOrder;
            }

            public String getSOpenType() {
                return SOpenType;
            }

            public String getSMenuId() {
                return SMenuId;
            }

            public String getSAppKind() {
                return SAppKind;
            }

            public String getSIntroduce() {
                return SIntroduce;
            }

            public String getSAppId() {
                return SAppId;
            }

            public String getSStatus() {
                return SStatus;
            }

            public String getSAppUrl() {
                return SAppUrl;
            }

            /**
             * Prepends AppUrl.getBaseUrlMgr() to the stored value, so SAvatar holds a path
             * relative to that base: base "B" and SAvatar "/x.png" give "B/x.png". setSAvatar
             * stores its argument raw, so feeding this getter's result back into it would add the
             * base twice. String.concat throws NullPointerException when SAvatar is null.
             */
            public String getSAvatar() {
                return AppUrl.getBaseUrlMgr().concat(SAvatar);
            }

            public String getSType() {
                return SType;
            }

            public String getSGoUrl() {
                return SGoUrl;
            }

            public String getSAppName() {
                return SAppName;
            }

            public String getSPcUrl() {
                return SPcUrl;
            }

            public int getFrequency() {
                return frequency;
            }

            public void setFrequency(int frequency) {
                this.frequency = frequency;
            }
        }
    }
}
