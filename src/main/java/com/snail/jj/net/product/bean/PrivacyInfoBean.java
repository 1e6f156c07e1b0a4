/*
 * Holds a result whose payload is one PrivacyDataBean, which carries a type string, a user id and
 * a list of PrivacyBean records; every value stays a string and no method checks or converts it.
 * Both nested types are inner classes rather than static ones, so code that builds them with new
 * needs an enclosing PrivacyInfoBean instance, as in outer.new PrivacyBean().
 */
package com.snail.jj.net.product.bean;

import java.util.List;

public class PrivacyInfoBean extends BaseResultBean{

    /**
     * Null until setData is called; getData returns it as stored, with no fallback.
     */
    private PrivacyDataBean data;

    public PrivacyDataBean getData() {
        return data;
    }

    public void setData(PrivacyDataBean data) {
        this.data = data;
    }

    public class PrivacyBean {
        private String SEntId;
        private String SOpen;
        private String SShowEnt;
        private String SShowPost;

        public String getSEntId() {
            return SEntId;
        }

        public void setSEntId(String SEntId) {
            this.SEntId = SEntId;
        }

        public String getSOpen() {
            return SOpen;
        }

        public void setSOpen(String SOpen) {
            this.SOpen = SOpen;
        }

        public String getSShowEnt() {
            return SShowEnt;
        }

        public void setSShowEnt(String SShowEnt) {
            this.SShowEnt = SShowEnt;
        }

        public String getSShowPost() {
            return SShowPost;
        }

        public void setSShowPost(String SShowPost) {
            this.SShowPost = SShowPost;
        }
    }

    public class PrivacyDataBean {
        /**
         * getLEntPrivacy returns this field as stored, so callers get null when no list was set
         * and otherwise share the same list object.
         */
        private List<PrivacyBean> LEntPrivacy;
        private String SPrivacyType;
        private String SUserId;

        public List<PrivacyBean> getLEntPrivacy() {
            return LEntPrivacy;
        }

        public void setLEntPrivacy(List<PrivacyBean> LEntPrivacy) {
            this.LEntPrivacy = LEntPrivacy;
        }

        public String getSPrivacyType() {
            return SPrivacyType;
        }

        public void setSPrivacyType(String SPrivacyType) {
            this.SPrivacyType = SPrivacyType;
        }

        public String getSUserId() {
            return SUserId;
        }

        public void setSUserId(String SUserId) {
            this.SUserId = SUserId;
        }
    }
}
