package com.snail.http.base;

/**
 * The plain {code, codeInfo} answer of the backend.
 */
public class BaseResponse {
    private String code;
    private String codeInfo;

    public String getCode() {
        return code;
    }

    public String getCodeInfo() {
        return codeInfo;
    }
}
