/*
 * Holds a response made of a success flag, a code string and a message, plus one nested data
 * object that pairs an upload id with a list of per-file records. Values arrive only through the
 * setters and leave through the getters unchanged. Nothing is validated, derived or defaulted
 * beyond Java's own defaults, so an unset flag reads false, unset ints read 0 and every unset
 * reference reads null. The three classes are linked by composition only: the outer bean owns one
 * DataEntity, which owns the list of FilesListEntity records.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

public class ImageUploadBean {

    /**
     * Defaults to false, so a bean whose flag was never set looks the same as one explicitly set
     * to false.
     */
    private boolean flag;
    /**
     * Null until setData is called, so callers reaching the file list must check both this object
     * and the list for null.
     */
    private DataEntity data;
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
         * The getter hands back this same list object, so adding or removing entries through it
         * changes what this bean holds; it stays null until set, and an empty list is kept as
         * empty.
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
         * One uploaded file's record. Fields start with a one-letter lowercase prefix, but each
         * accessor capitalises that letter, so JavaBeans introspection reports the property as
         * DModifydate while the field is dModifydate. A mapping done by field name and one done by
         * accessor name spell the same value differently, so a rename must change both sides
         * together.
         */
        public static class FilesListEntity {

            private String dModifydate;
            private String dUploaddate;
            /**
             * Both ints default to 0, so an entry whose id or size was never set cannot be told
             * apart from one set to 0.
             */
            private int nId;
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
