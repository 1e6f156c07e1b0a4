/*
 * Mutable data holder for one item with column, enterprise and public-code ids, an order number, a
 * save value and a show value, plus delete and use flags. Each field is read and written only
 * through its own getter and setter, with no checks or conversions.
 */
package com.snail.jj.net.product.bean;

public class EmpTempItemBean {
    private String SColId;
    private String SEntId;
    /**
     * Primitive int, so it reads 0 until setSOrder is called; it has no null state.
     */
    private int SOrder;
    private String SPubCodeId;
    private String SSaveValue;
    private String SShowValue;
    /**
     * Both flags start false until set, and their getters are named isIsDelete and isIsUse.
     */
    private boolean isDelete;
    private boolean isUse;

    public String getSColId() {
        return SColId;
    }

    public void setSColId(String SColId) {
        this.SColId = SColId;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public int getSOrder() {
        return SOrder;
    }

    public void setSOrder(int SOrder) {
        this.SOrder = SOrder;
    }

    public String getSPubCodeId() {
        return SPubCodeId;
    }

    public void setSPubCodeId(String SPubCodeId) {
        this.SPubCodeId = SPubCodeId;
    }

    public String getSSaveValue() {
        return SSaveValue;
    }

    public void setSSaveValue(String SSaveValue) {
        this.SSaveValue = SSaveValue;
    }

    public String getSShowValue() {
        return SShowValue;
    }

    public void setSShowValue(String SShowValue) {
        this.SShowValue = SShowValue;
    }

    public boolean isIsDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isIsUse() {
        return isUse;
    }

    public void setIsUse(boolean isUse) {
        this.isUse = isUse;
    }
}
