/*
 * Pairs an SEmpId with an SDeptId and carries String NOrder, SStatus and SStruct plus a boolean
 * isMain, all set and read through plain accessors.
 */
package com.snail.jj.net.product.bean;

/**
 * 员工属于部门的关系实体
 */
public class EmpDeptBean {
    /**
     * NOrder is a String, so ordering by it as text puts "10" before "9".
     */
    private String NOrder;
    private String SDeptId;
    private String SEmpId;
    private String SStatus;
    private String SStruct;
    /**
     * It is false when never set. The accessors isIsMain and setIsMain make the JavaBeans property
     * name isMain, which matches the field.
     */
    private boolean isMain;

    public String getNOrder() {
        return NOrder;
    }

    public void setNOrder(String NOrder) {
        this.NOrder = NOrder;
    }

    public String getSDeptId() {
        return SDeptId;
    }

    public void setSDeptId(String SDeptId) {
        this.SDeptId = SDeptId;
    }

    public String getSEmpId() {
        return SEmpId;
    }

    public void setSEmpId(String SEmpId) {
        this.SEmpId = SEmpId;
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

    public boolean isIsMain() {
        return isMain;
    }

    public void setIsMain(boolean isMain) {
        this.isMain = isMain;
    }
}
