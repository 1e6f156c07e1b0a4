/*
 * Holds the user's own invitation code and the address of its QR code image. It sits inside the
 * code/codeInfo envelope it inherits, so the code should be checked before invitationCode is read.
 */
package com.snail.jj.net.product.bean;

/**
 * The user's own invitation code and its QR code url.
 */
public class InvitationCodeInfoBean extends BaseResultBean {
    private InvitationCode invitationCode;

    public InvitationCode getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(InvitationCode invitationCode) {
        this.invitationCode = invitationCode;
    }

    /**
     * The inner class has a field with the same name as the outer field. As a result,
     * getInvitationCode().getInvitationCode() is needed to reach the code string.
     */
    public static class InvitationCode {
        private String invitationCode;
        /**
         * Text that refers to the QR image. It is not loaded or decoded here.
         */
        private String invitationCodeQR;

        public String getInvitationCode() {
            return invitationCode;
        }

        public void setInvitationCode(String invitationCode) {
            this.invitationCode = invitationCode;
        }

        public String getInvitationCodeQR() {
            return invitationCodeQR;
        }

        public void setInvitationCodeQR(String invitationCodeQR) {
            this.invitationCodeQR = invitationCodeQR;
        }
    }
}
