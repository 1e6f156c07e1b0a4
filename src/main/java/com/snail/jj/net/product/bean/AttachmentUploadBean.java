/*
 * Holds the reply to an attachment upload: a flag, a code and a message, plus a DataEntity with an
 * upload id and one FilesListEntity per file. Every member is a plain getter and setter, so
 * nothing is parsed, converted or checked here.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

public class AttachmentUploadBean {

    /**
     * Boolean read through getFlag rather than isFlag; it is false when never set.
     */
    private boolean flag;
    private DataEntity data;
    /**
     * A String here, unlike the int code used by the other reply beans, so compare it with equals
     * rather than ==.
     */
    private String code;
    private String msg;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean getFlag() {
        return flag;
    }

    public DataEntity getData() {
        return data;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataEntity {
        private String uploadId;
        /**
         * Stays null when unset; getFilesList returns this same list object.
         */
        private List<FilesListEntity> filesList;

        public void setUploadId(String uploadId) {
            this.uploadId = uploadId;
        }

        public void setFilesList(List<FilesListEntity> filesList) {
            this.filesList = filesList;
        }

        public String getUploadId() {
            return uploadId;
        }

        public List<FilesListEntity> getFilesList() {
            return filesList;
        }

        /**
         * One uploaded file's record. Dates, paths and names are kept as raw strings and never
         * parsed. Each accessor capitalizes the field's first letter; for example, dModifydate has
         * getDModifydate.
         */
        public static class FilesListEntity {
            private String dModifydate;
            private String dUploaddate;
            private int nId;
            /**
             * An int, so sizes up to 2147483647 fit.
             */
            private int nSize;
            private String sAccespath;
            private String sCreateuser;
            private String sFieldname;
            private String sFilename;
            private String sFiletype;
            private String sIcon;
            private String sOriginalname;
            private String sSourcepath;
            private String sStatus;
            private String sTablename;
            /**
             * A per-file upload id kept apart from DataEntity.uploadId; nothing in this class
             * keeps the two in step.
             */
            private String sUploadid;

            public void setDModifydate(String dModifydate) {
                this.dModifydate = dModifydate;
            }

            public void setDUploaddate(String dUploaddate) {
                this.dUploaddate = dUploaddate;
            }

            public void setNId(int nId) {
                this.nId = nId;
            }

            public void setNSize(int nSize) {
                this.nSize = nSize;
            }

            public void setSAccespath(String sAccespath) {
                this.sAccespath = sAccespath;
            }

            public void setSCreateuser(String sCreateuser) {
                this.sCreateuser = sCreateuser;
            }

            public void setSFieldname(String sFieldname) {
                this.sFieldname = sFieldname;
            }

            public void setSFilename(String sFilename) {
                this.sFilename = sFilename;
            }

            public void setSFiletype(String sFiletype) {
                this.sFiletype = sFiletype;
            }

            public void setSIcon(String sIcon) {
                this.sIcon = sIcon;
            }

            public void setSOriginalname(String sOriginalname) {
                this.sOriginalname = sOriginalname;
            }

            public void setSSourcepath(String sSourcepath) {
                this.sSourcepath = sSourcepath;
            }

            public void setSStatus(String sStatus) {
                this.sStatus = sStatus;
            }

            public void setSTablename(String sTablename) {
                this.sTablename = sTablename;
            }

            public void setSUploadid(String sUploadid) {
                this.sUploadid = sUploadid;
            }

            public String getDModifydate() {
                return dModifydate;
            }

            public String getDUploaddate() {
                return dUploaddate;
            }

            public int getNId() {
                return nId;
            }

            public int getNSize() {
                return nSize;
            }

            public String getSAccespath() {
                return sAccespath;
            }

            public String getSCreateuser() {
                return sCreateuser;
            }

            public String getSFieldname() {
                return sFieldname;
            }

            public String getSFilename() {
                return sFilename;
            }

            public String getSFiletype() {
                return sFiletype;
            }

            public String getSIcon() {
                return sIcon;
            }

            public String getSOriginalname() {
                return sOriginalname;
            }

            public String getSSourcepath() {
                return sSourcepath;
            }

            public String getSStatus() {
                return sStatus;
            }

            public String getSTablename() {
                return sTablename;
            }

            public String getSUploadid() {
                return sUploadid;
            }
        }
    }
}
