/*
 * Server reply to adding an approver to or transferring a form, carrying a success flag, a result
 * code and a message as plain fields with getters and setters.
 */
package com.snail.jj.net.product.bean;

/**
 * Answer of adding an approver to or transferring a form.
 */
public class AddTransferBean {
    private boolean flag;
    private String code;
    private String msg;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
