/*
 * Holds one record of String fields plus a List of DepartExtend SColId and SValue pairs, all read
 * and written through plain accessors with no validation. Every scalar, NOrder included, is a
 * String. deptExtends stays null until set.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

/**
 * 组织架构信息
 */
public class DepartmentBean {
    /**
     * NOrder is text, so comparing it as a String gives lexical order: "10" sorts before "9".
     * Convert it to a number first when numeric order is needed.
     */
    private String NOrder;
    private String SDeptCode;
    private String SDeptId;
    private String SDeptName;
    private String SEmpId;
    private String SEntId;
    private String SLabelIndex;
    private String SLeaderId;
    private String SParentId;
    private String SStatus;
    private String SStruct;
    /**
     * Keeps the caller's list reference, not a copy, and is null when never set. Code that
     * iterates it has to allow for null.
     */
    private List<DepartExtend> deptExtends;

    public String getNOrder() {
        return NOrder;
    }

    public void setNOrder(String NOrder) {
        this.NOrder = NOrder;
    }

    public String getSDeptCode() {
        return SDeptCode;
    }

    public void setSDeptCode(String SDeptCode) {
        this.SDeptCode = SDeptCode;
    }

    public String getSDeptId() {
        return SDeptId;
    }

    public void setSDeptId(String SDeptId) {
        this.SDeptId = SDeptId;
    }

    public String getSDeptName() {
        return SDeptName;
    }

    public void setSDeptName(String SDeptName) {
        this.SDeptName = SDeptName;
    }

    public String getSEmpId() {
        return SEmpId;
    }

    public void setSEmpId(String SEmpId) {
        this.SEmpId = SEmpId;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public String getSLabelIndex() {
        return SLabelIndex;
    }

    public void setSLabelIndex(String SLabelIndex) {
        this.SLabelIndex = SLabelIndex;
    }

    public String getSLeaderId() {
        return SLeaderId;
    }

    public void setSLeaderId(String SLeaderId) {
        this.SLeaderId = SLeaderId;
    }

    public String getSParentId() {
        return SParentId;
    }

    public void setSParentId(String SParentId) {
        this.SParentId = SParentId;
    }

    public String getSStatus() {
        return SStatus;
    }

    public void setSStatus(String SStatus) {
        this.SStatus = SStatus;
    }

    public String getSStruct() {
        return SStruct;
    }

    public void setSStruct(String SStruct) {
        this.SStruct = SStruct;
    }

    public List<DepartExtend> getDeptExtends() {
        return deptExtends;
    }

    public void setDeptExtends(List<DepartExtend> deptExtends) {
        this.deptExtends = deptExtends;
    }

    /**
     * Static nested pair of SColId and SValue that can be created without an outer DepartmentBean.
     * It has the same fields as EmpExtBean but is a distinct type, so values move between them
     * only field by field.
     */
    public static class DepartExtend {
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
}
