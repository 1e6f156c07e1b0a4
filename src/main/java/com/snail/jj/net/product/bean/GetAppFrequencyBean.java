/*
 * Response holder with a numeric code, its text and one RecordEntity. The record carries an
 * operate time, record id, user id, type and record text, all as strings exactly as set; nothing
 * here parses the time or checks the type.
 */
package com.snail.jj.net.product.bean;

public class GetAppFrequencyBean {
    private String codeInfo;
    private int code;
    /**
     * Null until setRecord is called; the getter returns the stored object, so changes made to it
     * affect this response.
     */
    private RecordEntity record;

    public void setRecord(RecordEntity record) {
        this.record = record;
    }

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public RecordEntity getRecord() {
        return record;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public int getCode() {
        return code;
    }

    public static class RecordEntity {
        /**
         * Time is text, not a date type, so any parsing or comparison belongs to the caller.
         */
        private String SOperateTime;
        private String SRecordId;
        private String SUserId;
        private String SType;
        private String SRecord;

        public void setSOperateTime(String SOperateTime) {
            this.SOperateTime = SOperateTime;
        }

        public void setSRecordId(String SRecordId) {
            this.SRecordId = SRecordId;
        }

        public void setSUserId(String SUserId) {
            this.SUserId = SUserId;
        }

        public void setSType(String SType) {
            this.SType = SType;
        }

        public void setSRecord(String SRecord) {
            this.SRecord = SRecord;
        }

        public String getSOperateTime() {
            return SOperateTime;
        }

        public String getSRecordId() {
            return SRecordId;
        }

        public String getSUserId() {
            return SUserId;
        }

        public String getSType() {
            return SType;
        }

        public String getSRecord() {
            return SRecord;
        }
    }
}
