package com.snail.jj.net.http.bean.result;

import com.snail.jj.utils.Constants;

/**
 * Result of an upload or download task: the server's state and code (parsed from its JSON reply),
 * the HTTP status, the raw reply and the key of the message the task belongs to.
 */
public class ResultBase {
    private String state;
    private String code;
    private String desc;
    private transient int httpCode;
    private transient String jsonResult;
    private transient String baseKey;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
    }

    public String getBaseKey() {
        return baseKey;
    }

    public void setBaseKey(String baseKey) {
        this.baseKey = baseKey;
    }

    public boolean isStateSuccessed() {
        return Constants.ServerCode.STATE_OK.equals(state);
    }

    public boolean isHttpSuccessed() {
        return httpCode == 200;
    }
}
