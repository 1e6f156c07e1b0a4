/*
 * Holds one SColId and SValue String pair with plain accessors. It has the same shape as
 * DepartmentBean.DepartExtend but is an unrelated type.
 */
package com.snail.jj.net.product.bean;

/**
 * 员工扩展实体
 */
public class EmpExtBean {
    private String SColId;
    private String SValue;

    public String getSColId() {
        return SColId;
    }

    public void setSColId(String SColId) {
        this.SColId = SColId;
    }

    public String getSValue() {
        return SValue;
    }

    public void setSValue(String SValue) {
        this.SValue = SValue;
    }
}
