/*
 * Carries a login result plus one MessageBean of four user strings, and both classes implement
 * Serializable.
 */
package com.snail.jj.net.product.bean;

import java.io.Serializable;

public class TicketCheckBean extends BaseLoginBean implements Serializable {


    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Also Serializable because Java serialization of a TicketCheckBean writes its message object
     * too, and a non-null field of a non-serializable type would throw NotSerializableException.
     */
    public static class MessageBean implements Serializable {

        private String SUserId;
        private String SName;
        private String SMobile;
        private String SNickname;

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
    }
}
