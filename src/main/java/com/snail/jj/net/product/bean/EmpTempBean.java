/*
 * Carries String fields such as SColId, SColName, SDataType and SLength, an int SOrder, four
 * boolean switches and a List of EmpTempItemBean entries, all exposed through plain accessors.
 * Nothing here checks one field against another, for example that a value fits SLength or matches
 * SDataType. Each field holds only what was last set.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

/**
 * 员工扩展信息使用的实体类
 */
public class EmpTempBean {
    private String COriValue;
    private String SColId;
    private String SColName;
    private String SDataType;
    private String SEntId;
    /**
     * SLength is text, so using it as a number needs parsing. Integer.parseInt throws
     * NumberFormatException on a null or non-numeric value.
     */
    private String SLength;
    /**
     * SOrder is the only int field here. It reads 0 when never set, which cannot be told apart
     * from an explicit 0.
     */
    private int SOrder;
    private String SPubCodeId;
    /**
     * The four flags default to false. Their getters are named isIsDelete and the like, so
     * JavaBeans introspection names the properties isDelete, isNotNull, isShowAfterName and isUse,
     * matching the fields.
     */
    private boolean isDelete;
    private boolean isNotNull;
    private boolean isShowAfterName;
    private boolean isUse;
    /**
     * Stored by reference, not copied, and null until setPublics is called.
     */
    private List<EmpTempItemBean> publics;

    public String getCOriValue() {
        return COriValue;
    }

    public void setCOriValue(String COriValue) {
        this.COriValue = COriValue;
    }

    public String getSColId() {
        return SColId;
    }

    public void setSColId(String SColId) {
        this.SColId = SColId;
    }

    public String getSColName() {
        return SColName;
    }

    public void setSColName(String SColName) {
        this.SColName = SColName;
    }

    public String getSDataType() {
        return SDataType;
    }

    public void setSDataType(String SDataType) {
        this.SDataType = SDataType;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public String getSLength() {
        return SLength;
    }

    public void setSLength(String SLength) {
        this.SLength = SLength;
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

    public boolean isIsDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isIsNotNull() {
        return isNotNull;
    }

    public void setIsNotNull(boolean isNotNull) {
        this.isNotNull = isNotNull;
    }

    public boolean isIsShowAfterName() {
        return isShowAfterName;
    }

    public void setIsShowAfterName(boolean isShowAfterName) {
        this.isShowAfterName = isShowAfterName;
    }

    public boolean isIsUse() {
        return isUse;
    }

    public void setIsUse(boolean isUse) {
        this.isUse = isUse;
    }

    public List<EmpTempItemBean> getPublics() {
        return publics;
    }

    public void setPublics(List<EmpTempItemBean> publics) {
        this.publics = publics;
    }
}
