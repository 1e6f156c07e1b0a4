/*
 * Exposes an int code, its text and a token through getters only; the fields are protected, so
 * only subclasses or same-package code set them.
 */
package com.snail.jj.net.product.bean;

public class ResultBean {
    protected int code;
    protected String codeInfo;

    protected String token;

    public int getCode() {
        return code;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public String getToken() {
        return token;
    }
}
