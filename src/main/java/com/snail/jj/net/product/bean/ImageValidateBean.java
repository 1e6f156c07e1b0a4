package com.snail.jj.net.product.bean;

/**
 * JSON answer of the captcha service when it sends no image.
 */
public class ImageValidateBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
