/*
 * Carries a list of remark entries, each pairing a remarkUserId with its remark text as two
 * strings; the class only stores and returns them.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

public class RemarksBean extends BaseResultBean {


    /**
     * May be null; getUserRemarks hands back this same list rather than a copy or an empty
     * default.
     */
    private List<UserRemarksBean> userRemarks;

    public List<UserRemarksBean> getUserRemarks() {
        return userRemarks;
    }

    public void setUserRemarks(List<UserRemarksBean> userRemarks) {
        this.userRemarks = userRemarks;
    }

    /**
     * Static, so entries can be created without a RemarksBean instance.
     */
    public static class UserRemarksBean {
        /**
         * remarkUserId : aa
         * remark : bb
         */

        private String remarkUserId;
        private String remark;

        public String getRemarkUserId() {
            return remarkUserId;
        }

        public void setRemarkUserId(String remarkUserId) {
            this.remarkUserId = remarkUserId;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
