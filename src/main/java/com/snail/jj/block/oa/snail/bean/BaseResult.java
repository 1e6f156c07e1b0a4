/*
 * Carries the outer Code and Message of an OA response, with plain getters and setters and no
 * behaviour of its own.
 */
package com.snail.jj.block.oa.snail.bean;

/**
 * Description oa接口返回最外层字段
 */

public class BaseResult {
    private int Code;
    private String Message;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
