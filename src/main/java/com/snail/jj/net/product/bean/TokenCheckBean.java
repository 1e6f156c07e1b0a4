/*
 * Carries a login result with one MessageBean of user strings; unlike TicketCheckBean, neither
 * class implements Serializable, and the message adds SSecurityMobile.
 */
package com.snail.jj.net.product.bean;

public class TokenCheckBean extends BaseLoginBean {



    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {

        private String SUserId;
        private String SName;
        private String SMobile;
        private String SNickname;
        /**
         * Starts as "" rather than null, so getSSecurityMobile returns an empty string while no
         * setter has run; setSSecurityMobile(null) still stores null.
         */
        private String SSecurityMobile = "";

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

        public String getSNickname() {
            return SNickname;
        }

        public void setSNickname(String SNickname) {
            this.SNickname = SNickname;
        }

        public String getSUserId() {
            return SUserId;
        }

        public void setSUserId(String SUserId) {
            this.SUserId = SUserId;
        }

        public String getSSecurityMobile() {
            return SSecurityMobile;
        }

        public void setSSecurityMobile(String SSecurityMobile) {
            this.SSecurityMobile = SSecurityMobile;
        }
    }
}
