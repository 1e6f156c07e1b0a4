/*
 * Holds the employees of a friend enterprise that the user may see, plus a time value sent with
 * the list. It inherits the code/codeInfo envelope, so code "0" marks success before the list is
 * read.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

/**
 * A friend enterprise's employees visible to the user, and the data version time.
 */
public class FriendOrganUserBean extends BaseResultBean {
    private List<FriendEntEmpBean> entFriendEmps;
    /**
     * Kept as the raw text sent. To compare it with another value it must be parsed, or compared
     * as a string.
     */
    private String time;

    public List<FriendEntEmpBean> getEntFriendEmps() {
        return entFriendEmps;
    }

    public void setEntFriendEmps(List<FriendEntEmpBean> entFriendEmps) {
        this.entFriendEmps = entFriendEmps;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * One visible employee: the user id, the display name and a status.
     */
    public static class FriendEntEmpBean {
        private String userId;
        private String empName;
        /**
         * The status is text. Compare it with equals against the values the caller expects.
         */
        private String status;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getEmpName() {
            return empName;
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
