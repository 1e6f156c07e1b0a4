/*
 * Mutable holder for one employee's data: employee, user and enterprise ids, name fields, contact
 * strings, post, sex, status, birthday, SAvatar and SAvatarMd5, and a list of extension entries.
 * Every value, including birthday, sex and status, is kept as the String exactly as set, with no
 * parsing or validation, so callers decide its format. Getters return the stored references.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

/**
 * <p>FileName:EmployeeBean</p>
 * <p>Description:企业员工信息类</p>
 */
public class EmployeeBean {
    /**
     * Show name and leader are separate from SEmpName; nothing here derives one from another, so
     * each must be set on its own.
     */
    private String SShowName;
    private String SLeader;
    private String SAddress;
    private String SAvatar;
    /**
     * Kept alongside SAvatar but never computed or checked against it here; a caller that changes
     * the avatar has to set both.
     */
    private String SAvatarMd5;
    private String SBirthday;
    private String SEmpId;
    private String SEmpMail;
    private String SEmpName;
    private String SEmpNo;
    private String SEmpPost;
    private String SEntId;
    private String SPhone;
    private String SPhoneExt;
    private String SSex;
    private String SStatus;
    private String SUserId;
    /**
     * Null until setEmpExtends is called, and the getter returns this same list, so adding to or
     * removing from it changes the bean.
     */
    private List<EmpExtBean> empExtends;

    public void setSShowName(String SShowName) {
        this.SShowName = SShowName;
    }

    public void setSLeader(String SLeader) {
        this.SLeader = SLeader;
    }

    public String getSShowName() {
        return SShowName;
    }

    public String getSLeader() {
        return SLeader;
    }

    public String getSAddress() {
        return SAddress;
    }

    public void setSAddress(String SAddress) {
        this.SAddress = SAddress;
    }

    public String getSAvatar() {
        return SAvatar;
    }

    public void setSAvatar(String SAvatar) {
        this.SAvatar = SAvatar;
    }

    public String getSAvatarMd5() {
        return SAvatarMd5;
    }

    public void setSAvatarMd5(String SAvatarMd5) {
        this.SAvatarMd5 = SAvatarMd5;
    }

    public String getSBirthday() {
        return SBirthday;
    }

    public void setSBirthday(String SBirthday) {
        this.SBirthday = SBirthday;
    }

    public String getSEmpId() {
        return SEmpId;
    }

    public void setSEmpId(String SEmpId) {
        this.SEmpId = SEmpId;
    }

    public String getSEmpMail() {
        return SEmpMail;
    }

    public void setSEmpMail(String SEmpMail) {
        this.SEmpMail = SEmpMail;
    }

    public String getSEmpName() {
        return SEmpName;
    }

    public void setSEmpName(String SEmpName) {
        this.SEmpName = SEmpName;
    }

    public String getSEmpNo() {
        return SEmpNo;
    }

    public void setSEmpNo(String SEmpNo) {
        this.SEmpNo = SEmpNo;
    }

    public String getSEmpPost() {
        return SEmpPost;
    }

    public void setSEmpPost(String SEmpPost) {
        this.SEmpPost = SEmpPost;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public String getSPhone() {
        return SPhone;
    }

    public void setSPhone(String SPhone) {
        this.SPhone = SPhone;
    }

    public String getSPhoneExt() {
        return SPhoneExt;
    }

    public void setSPhoneExt(String SPhoneExt) {
        this.SPhoneExt = SPhoneExt;
    }

    public String getSSex() {
        return SSex;
    }

    public void setSSex(String SSex) {
        this.SSex = SSex;
    }

    public String getSStatus() {
        return SStatus;
    }

    public void setSStatus(String SStatus) {
        this.SStatus = SStatus;
    }

    public String getSUserId() {
        return SUserId;
    }

    public void setSUserId(String SUserId) {
        this.SUserId = SUserId;
    }

    public List<EmpExtBean> getEmpExtends() {
        return empExtends;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes made through that reference
     * show up in this bean.
     */
    public void setEmpExtends(List<EmpExtBean> empExtends) {
        this.empExtends = empExtends;
    }
}
