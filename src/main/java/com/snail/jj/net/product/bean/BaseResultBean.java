package com.snail.jj.net.product.bean;

/**
 * The {code, codeInfo} envelope of the org, mgr and jj hosts; code "0" is success.
 */
public class BaseResultBean {
    public static final String RESULT_OK = "0";

    private String code;
    private String codeInfo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }
}
