/*
 * Extends BaseResultBean with one EntyBean, a time string, a list of CustomType entries, and
 * friends and userEnts lists typed with OrganUserBean's nested classes. Values are stored and
 * returned as set, with no copying and no checks.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

/**
 * 公司信息组织架构基本信息
 */
public class OrganizeBaseBean extends BaseResultBean {

    private EntyBean ent;
    private String time;

    private List<CustomType> customType;

    public EntyBean getEnt() {
        return ent;
    }

    public void setEnt(EntyBean ent) {
        this.ent = ent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * getEnts and setEnts read and write the same ent field as getEnt and setEnt, so setting
     * through either pair replaces what both return. Despite the plural name, it holds a single
     * EntyBean, not a list.
     */
    public EntyBean getEnts() {
        return ent;
    }

    public void setEnts(EntyBean ent) {
        this.ent = ent;
    }

    private List<OrganUserBean.FriendsBean> friends;
    private List<OrganUserBean.UserEntsBean> userEnts;

    public List<OrganUserBean.FriendsBean> getFriends() {
        return friends;
    }

    public void setFriends(List<OrganUserBean.FriendsBean> friends) {
        this.friends = friends;
    }

    public List<OrganUserBean.UserEntsBean> getUserEnts() {
        return userEnts;
    }

    public void setUserEnts(List<OrganUserBean.UserEntsBean> userEnts) {
        this.userEnts = userEnts;
    }

    public List<CustomType> getCustomType() {
        return customType;
    }

    public void setCustomType(List<CustomType> customType) {
        this.customType = customType;
    }

    public static class CustomType {
        private String SDataName;
        private String SDataType;
        private String SId;
        private String isDelete;

        public String getSDataName() {
            return SDataName;
        }

        public void setSDataName(String SDataName) {
            this.SDataName = SDataName;
        }

        public String getSDataType() {
            return SDataType;
        }

        public void setSDataType(String SDataType) {
            this.SDataType = SDataType;
        }

        public String getSId() {
            return SId;
        }

        public void setSId(String SId) {
            this.SId = SId;
        }

        /**
         * Returns a String, not a boolean. JavaBeans introspection treats an is-prefixed method as
         * a getter only when it returns boolean, so this is not seen as the read method for
         * isDelete.
         */
        public String isIsDelete() {
            return isDelete;
        }

        public void setIsDelete(String isDelete) {
            this.isDelete = isDelete;
        }

    }
}
