package com.snail.jj.net.product.bean;

/**
 * SSO answer: code "success", or an error code as text. Subclasses add their own message.
 */
public class BaseLoginBean {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
