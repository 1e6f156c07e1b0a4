/*
 * Holds a successful SSO sign-in. It inherits code from BaseLoginBean and adds a message object
 * that carries the ticket and the signed-in user. SSOLoginErrorBean uses the same name, message,
 * but as a plain string. An answer therefore fits this class only when its code marks success.
 */
package com.snail.jj.net.product.bean;

/**
 * Successful SSO sign-in: the ticket (sent back as the token header) and the user.
 */
public class SSOLoginBean extends BaseLoginBean {
    /**
     * Null until set. On a failed sign-in the same key holds text, so it is not filled here.
     */
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {
        /**
         * The ticket returned by the sign-in. It is kept as plain text.
         */
        private String ticket;
        private UserBean user;

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    /**
     * The user record. Field names keep their capital S prefix, which gives getters such as
     * getSUserId.
     */
    public static class UserBean {
        private String SUserId;
        private String SMobile;
        private String SName;
        /**
         * A second mobile number kept apart from SMobile. The two may differ and are never merged
         * here.
         */
        private String SSecurityMobile;

        public String getSUserId() {
            return SUserId;
        }

        public void setSUserId(String SUserId) {
            this.SUserId = SUserId;
        }

        public String getSMobile() {
            return SMobile;
        }

        public void setSMobile(String SMobile) {
            this.SMobile = SMobile;
        }

        public String getSName() {
            return SName;
        }

        public void setSName(String SName) {
            this.SName = SName;
        }

        public String getSSecurityMobile() {
            return SSecurityMobile;
        }

        public void setSSecurityMobile(String SSecurityMobile) {
            this.SSecurityMobile = SSecurityMobile;
        }
    }
}
