package com.snail.jj.net.product.bean;

/**
 * Failed SSO sign-in: an error code ("-2", "-6", "-11", "SystemException"...) and its message.
 */
public class SSOLoginErrorBean extends BaseLoginBean {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
