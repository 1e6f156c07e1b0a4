package com.snail.jj.net.http.bean;

/**
 * One multipart form field: a text value, or a file path when the content type is
 * multipart/form-data.
 */
public class ParamPost {
    private String key;
    private String value;
    private String contentType = "text/plain; charset=UTF-8";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
