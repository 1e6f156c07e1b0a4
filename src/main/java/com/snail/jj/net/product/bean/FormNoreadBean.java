/*
 * Holds the count of unread forms together with the status fields flag, code and msg. It does not
 * extend BaseResultBean, so success is read from flag and code.
 */
package com.snail.jj.net.product.bean;

/**
 * Number of unread forms.
 */
public class FormNoreadBean {
    private boolean flag;
    private String code;
    private String msg;
    /**
     * Reads 0 when unset. An answer that sends no count looks the same as one with no unread
     * forms.
     */
    private int count;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
