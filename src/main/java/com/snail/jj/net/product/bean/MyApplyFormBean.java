/*
 * Holds a paged listing in two levels. The top bean carries a flag, code and message, an
 * InfoEntity with paging numbers and a Data list of DataEntity groups. Each group carries
 * n_enterId, n_enterName, a count and its own Data list of FormEntity records. Every value is
 * stored exactly as set and returned unchanged, and no field is computed from another, so the
 * paging figures and counts agree only if whoever fills the bean makes them agree. Unset ints read
 * 0, the flag reads false, and lists and strings read null.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

public class MyApplyFormBean {

    /**
     * Info and Data are capitalised, but their accessors are getInfo and getData, so JavaBeans
     * introspection names the properties info and data. A mapping that goes by field name and one
     * that goes by accessor see different spellings.
     */
    private InfoEntity Info;
    private boolean flag;
    private String code;
    private String msg;
    /**
     * Null until setData; an empty list means no groups and is kept as is.
     */
    private List<DataEntity> Data;

    public InfoEntity getInfo() {
        return Info;
    }

    public void setInfo(InfoEntity Info) {
        this.Info = Info;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DataEntity> Data) {
        this.Data = Data;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return Data;
    }

    /**
     * One group in the outer list. Reaching a FormEntity takes getData() twice, first on the bean
     * and then on the group, and either call may return null.
     */
    public static class DataEntity {

        private String n_enterName;
        /**
         * Stored independently of the nested list: a group given three FormEntity entries still
         * reads count 0 until setCount is called, and setCount(5) on a two-entry list is kept as
         * 5.
         */
        private int count;
        private String n_enterId;
        /**
         * Same name as the outer Data field but with a different element type; the getter returns
         * this list object itself, so changes made through it show up here.
         */
        private List<FormEntity> Data;

        public void setN_enterName(String n_enterName) {
            this.n_enterName = n_enterName;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setN_enterId(String n_enterId) {
            this.n_enterId = n_enterId;
        }

        public void setData(List<FormEntity> Data) {
            this.Data = Data;
        }

        public String getN_enterName() {
            return n_enterName;
        }

        public int getCount() {
            return count;
        }

        public String getN_enterId() {
            return n_enterId;
        }

        public List<FormEntity> getData() {
            return Data;
        }

        /**
         * One record inside a group. Dates such as d_applicationDate, d_createDate and
         * d_formCompletionDate are kept as strings and never parsed, so their format is whatever
         * was set. Unset int fields read 0, the same as a real value of 0. Names with an
         * underscore keep their lowercase first letter under JavaBeans introspection, so getN_id
         * maps to n_id, while ReDate's accessor maps to reDate.
         */
        public static class FormEntity {

            private int n_id;
            private String s_color_mark;
            private String s_applyCompanyId;
            private int applyId;
            private String remark;
            private String s_formDemand;
            private String c_formStatus;
            private int n_typeId;
            private String checkUserId;
            private String ReDate;
            private int n_arrangeOrder;
            private String s_formDesc;
            private String d_applicationDate;
            private String s_applicant;
            private int n_formId;
            private String s_image;
            private String s_userName;
            private String s_createUesr;
            private String d_createDate;
            /**
             * Held as a String, like DataEntity's n_enterId, so the two compare with equals; ==
             * checks only object identity.
             */
            private String n_enterId;
            private String s_applyEmpId;
            private String d_formCompletionDate;
            private String s_formName;
            private String checkUserName;
            private int n_formNo;
            private int n_formTypeId;
            private String c_isEnable;
            private int n_recordId;
            /**
             * Public and without accessors, unlike the other fields here, so they are read and
             * written directly, and nothing links them to the group's own n_enterName and count.
             */
            public String n_enterName;
            public int count;

            public void setN_id(int n_id) {
                this.n_id = n_id;
            }

            public void setS_color_mark(String s_color_mark) {
                this.s_color_mark = s_color_mark;
            }

            public void setS_applyCompanyId(String s_applyCompanyId) {
                this.s_applyCompanyId = s_applyCompanyId;
            }

            public void setApplyId(int applyId) {
                this.applyId = applyId;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setS_formDemand(String s_formDemand) {
                this.s_formDemand = s_formDemand;
            }

            public void setC_formStatus(String c_formStatus) {
                this.c_formStatus = c_formStatus;
            }

            public void setN_typeId(int n_typeId) {
                this.n_typeId = n_typeId;
            }

            public void setCheckUserId(String checkUserId) {
                this.checkUserId = checkUserId;
            }

            public void setReDate(String ReDate) {
                this.ReDate = ReDate;
            }

            public void setN_arrangeOrder(int n_arrangeOrder) {
                this.n_arrangeOrder = n_arrangeOrder;
            }

            public void setS_formDesc(String s_formDesc) {
                this.s_formDesc = s_formDesc;
            }

            public void setD_applicationDate(String d_applicationDate) {
                this.d_applicationDate = d_applicationDate;
            }

            public void setS_applicant(String s_applicant) {
                this.s_applicant = s_applicant;
            }

            public void setN_formId(int n_formId) {
                this.n_formId = n_formId;
            }

            public void setS_image(String s_image) {
                this.s_image = s_image;
            }

            public void setS_userName(String s_userName) {
                this.s_userName = s_userName;
            }

            public void setS_createUesr(String s_createUesr) {
                this.s_createUesr = s_createUesr;
            }

            public void setD_createDate(String d_createDate) {
                this.d_createDate = d_createDate;
            }

            public void setN_enterId(String n_enterId) {
                this.n_enterId = n_enterId;
            }

            public void setS_applyEmpId(String s_applyEmpId) {
                this.s_applyEmpId = s_applyEmpId;
            }

            public void setD_formCompletionDate(String d_formCompletionDate) {
                this.d_formCompletionDate = d_formCompletionDate;
            }

            public void setS_formName(String s_formName) {
                this.s_formName = s_formName;
            }

            public void setCheckUserName(String checkUserName) {
                this.checkUserName = checkUserName;
            }

            public void setN_formNo(int n_formNo) {
                this.n_formNo = n_formNo;
            }

            public void setN_formTypeId(int n_formTypeId) {
                this.n_formTypeId = n_formTypeId;
            }

            public void setC_isEnable(String c_isEnable) {
                this.c_isEnable = c_isEnable;
            }

            public void setN_recordId(int n_recordId) {
                this.n_recordId = n_recordId;
            }

            public int getN_id() {
                return n_id;
            }

            public String getS_color_mark() {
                return s_color_mark;
            }

            public String getS_applyCompanyId() {
                return s_applyCompanyId;
            }

            public int getApplyId() {
                return applyId;
            }

            public String getRemark() {
                return remark;
            }

            public String getS_formDemand() {
                return s_formDemand;
            }

            public String getC_formStatus() {
                return c_formStatus;
            }

            public int getN_typeId() {
                return n_typeId;
            }

            public String getCheckUserId() {
                return checkUserId;
            }

            public String getReDate() {
                return ReDate;
            }

            public int getN_arrangeOrder() {
                return n_arrangeOrder;
            }

            public String getS_formDesc() {
                return s_formDesc;
            }

            public String getD_applicationDate() {
                return d_applicationDate;
            }

            public String getS_applicant() {
                return s_applicant;
            }

            public int getN_formId() {
                return n_formId;
            }

            public String getS_image() {
                return s_image;
            }

            public String getS_userName() {
                return s_userName;
            }

            public String getS_createUesr() {
                return s_createUesr;
            }

            public String getD_createDate() {
                return d_createDate;
            }

            public String getN_enterId() {
                return n_enterId;
            }

            public String getS_applyEmpId() {
                return s_applyEmpId;
            }

            public String getD_formCompletionDate() {
                return d_formCompletionDate;
            }

            public String getS_formName() {
                return s_formName;
            }

            public String getCheckUserName() {
                return checkUserName;
            }

            public int getN_formNo() {
                return n_formNo;
            }

            public int getN_formTypeId() {
                return n_formTypeId;
            }

            public String getC_isEnable() {
                return c_isEnable;
            }

            public int getN_recordId() {
                return n_recordId;
            }
        }
    }

    /**
     * Four paging numbers held independently. Setting totalCount 45 and pageSize 20 leaves
     * totalPages at 0 until setTotalPages is called, because nothing here divides one by the
     * other. pageId is stored as given, with no check against totalPages.
     */
    public static class InfoEntity {

        private int totalCount;
        private int pageId;
        private int totalPages;
        private int pageSize;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getPageId() {
            return pageId;
        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }
}
