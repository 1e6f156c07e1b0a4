/*
 * Server reply listing forms the user has approved. Besides the flag, code and message it holds
 * paging figures in InfoEntity and a list of DataEntity, one per enterprise, each with its own
 * count and a list of FormEntity. Only FormEntity implements Serializable; the reply and its group
 * classes do not.
 */
package com.snail.jj.net.product.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Forms I have approved, grouped by enterprise.
 */
public class AlreadyApproveFormBean {
    /**
     * A primitive boolean, so getFlag returns false if it was never set.
     */
    private boolean flag;
    private String code;
    private String msg;
    private InfoEntity Info;
    /**
     * Outer list of enterprise groups; its name matches the inner Data list of DataEntity, but the
     * element type differs.
     */
    private List<DataEntity> Data;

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

    public InfoEntity getInfo() {
        return Info;
    }

    public void setInfo(InfoEntity Info) {
        this.Info = Info;
    }

    public List<DataEntity> getData() {
        return Data;
    }

    public void setData(List<DataEntity> Data) {
        this.Data = Data;
    }

    /**
     * Paging figures of the reply: current page id, page size, total item count and total page
     * count, each 0 if never set.
     */
    public static class InfoEntity {
        private int pageId;
        private int pageSize;
        private int totalCount;
        private int totalPages;

        public int getPageId() {
            return pageId;
        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }
    }

    /**
     * One enterprise group: its name, its id, a count and the forms that belong to it.
     */
    public static class DataEntity {
        private String n_enterName;
        /**
         * A primitive int, so it reads as 0 if it was never set.
         */
        private int count;
        private String n_enterId;
        /**
         * Forms of this enterprise; same name as the outer Data list but a list of FormEntity.
         */
        private List<FormEntity> Data;

        public String getN_enterName() {
            return n_enterName;
        }

        public void setN_enterName(String n_enterName) {
            this.n_enterName = n_enterName;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getN_enterId() {
            return n_enterId;
        }

        public void setN_enterId(String n_enterId) {
            this.n_enterId = n_enterId;
        }

        public List<FormEntity> getData() {
            return Data;
        }

        public void setData(List<FormEntity> Data) {
            this.Data = Data;
        }

        /**
         * One approved form; as a Serializable it can be put into an Intent or Bundle as an extra
         * on its own.
         */
        public static class FormEntity implements Serializable {
            private String s_formName;
            private String User_Name;
            private String d_applicationDate;
            private String c_formStatus;
            private String checkUserName;
            private String s_applicant;
            private String n_enterId;
            /**
             * These int ids read as 0 if never set, which a caller cannot tell apart from a real
             * 0.
             */
            private int n_formNo;
            private int n_formId;
            private int applyId;
            private int n_id;
            /**
             * Public and without accessors, unlike the other fields, and named like the enterprise
             * name and count fields of DataEntity.
             */
            public String n_enterName;
            public int count;

            public String getS_formName() {
                return s_formName;
            }

            public void setS_formName(String s_formName) {
                this.s_formName = s_formName;
            }

            public String getUser_Name() {
                return User_Name;
            }

            public void setUser_Name(String User_Name) {
                this.User_Name = User_Name;
            }

            public String getD_applicationDate() {
                return d_applicationDate;
            }

            public void setD_applicationDate(String d_applicationDate) {
                this.d_applicationDate = d_applicationDate;
            }

            public String getC_formStatus() {
                return c_formStatus;
            }

            public void setC_formStatus(String c_formStatus) {
                this.c_formStatus = c_formStatus;
            }

            public String getCheckUserName() {
                return checkUserName;
            }

            public void setCheckUserName(String checkUserName) {
                this.checkUserName = checkUserName;
            }

            public String getS_applicant() {
                return s_applicant;
            }

            public void setS_applicant(String s_applicant) {
                this.s_applicant = s_applicant;
            }

            public String getN_enterId() {
                return n_enterId;
            }

            public void setN_enterId(String n_enterId) {
                this.n_enterId = n_enterId;
            }

            public int getN_formNo() {
                return n_formNo;
            }

            public void setN_formNo(int n_formNo) {
                this.n_formNo = n_formNo;
            }

            public int getN_formId() {
                return n_formId;
            }

            public void setN_formId(int n_formId) {
                this.n_formId = n_formId;
            }

            public int getApplyId() {
                return applyId;
            }

            public void setApplyId(int applyId) {
                this.applyId = applyId;
            }

            public int getN_id() {
                return n_id;
            }

            public void setN_id(int n_id) {
                this.n_id = n_id;
            }
        }
    }
}
