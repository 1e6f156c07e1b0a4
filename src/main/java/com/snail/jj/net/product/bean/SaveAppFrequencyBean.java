/*
 * Pairs an int code and its codeInfo with one RecordEntity of five string fields; it extends no
 * base bean and declares its own code fields. Every member is a plain getter or setter, so no
 * value is checked or converted.
 */
package com.snail.jj.net.product.bean;

public class SaveAppFrequencyBean {


    /**
     * Null until setRecord is called; getRecord returns it unchanged.
     */
    private RecordEntity record;
    private String codeInfo;
    private int code;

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

    /**
     * Static nested, so a RecordEntity can be built and filled on its own; SOperateTime stays a
     * raw string and nothing here parses it.
     */
    public static class RecordEntity {

        private String SOperateTime;
        private String SRecord;
        private String SRecordId;
        private String SType;
        private String SUserId;

        public void setSOperateTime(String SOperateTime) {
            this.SOperateTime = SOperateTime;
        }

        public void setSRecord(String SRecord) {
            this.SRecord = SRecord;
        }

        public void setSRecordId(String SRecordId) {
            this.SRecordId = SRecordId;
        }

        public void setSType(String SType) {
            this.SType = SType;
        }

        public void setSUserId(String SUserId) {
            this.SUserId = SUserId;
        }

        public String getSOperateTime() {
            return SOperateTime;
        }

        public String getSRecord() {
            return SRecord;
        }

        public String getSRecordId() {
            return SRecordId;
        }

        public String getSType() {
            return SType;
        }

        public String getSUserId() {
            return SUserId;
        }
    }
}
