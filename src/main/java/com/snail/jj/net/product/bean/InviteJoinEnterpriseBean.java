/*
 * Carries an integer result code with its text, a list of employee entries and a list of mobile
 * number strings under errorMobile; it only stores and returns what its setters receive.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

public class InviteJoinEnterpriseBean {

    private String codeInfo;
    /**
     * An int, so it reads 0 until set; nothing here maps a code to codeInfo.
     */
    private int code;
    private List<EmpsEntity> emps;
    /**
     * Plain strings kept in the order given; the getter returns the stored list itself, or null if
     * it was never set.
     */
    private List<String> errorMobile;

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEmps(List<EmpsEntity> emps) {
        this.emps = emps;
    }

    public void setErrorMobile(List<String> errorMobile) {
        this.errorMobile = errorMobile;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public int getCode() {
        return code;
    }

    public List<EmpsEntity> getEmps() {
        return emps;
    }

    public List<String> getErrorMobile() {
        return errorMobile;
    }

    /**
     * Field names already start with a capital, so JavaBeans introspection of getSEmpId yields
     * SEmpId, which matches the field name exactly.
     */
    public static class EmpsEntity {

        private String SEmpId;
        private String SEmpName;
        private String SPhone;
        private String SStatus;
        private String SUserId;

        public void setSEmpId(String SEmpId) {
            this.SEmpId = SEmpId;
        }

        public void setSEmpName(String SEmpName) {
            this.SEmpName = SEmpName;
        }

        public void setSPhone(String SPhone) {
            this.SPhone = SPhone;
        }

        public void setSStatus(String SStatus) {
            this.SStatus = SStatus;
        }

        public void setSUserId(String SUserId) {
            this.SUserId = SUserId;
        }

        public String getSEmpId() {
            return SEmpId;
        }

        public String getSEmpName() {
            return SEmpName;
        }

        public String getSPhone() {
            return SPhone;
        }

        public String getSStatus() {
            return SStatus;
        }

        public String getSUserId() {
            return SUserId;
        }
    }
}
