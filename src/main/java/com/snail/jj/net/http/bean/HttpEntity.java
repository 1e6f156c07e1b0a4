/*
 * Holds one HTTP task's state: the request that built it, the result object to fill, the callback
 * to notify, a start and end time in milliseconds, and a size. RequestDownload and RequestUpload
 * create one in getHttpEntity and set only the request and result. The callback, times and size
 * are left to callers through the setters.
 */
package com.snail.jj.net.http.bean;

import com.snail.jj.net.http.HttpCallback;
import com.snail.jj.net.http.bean.request.RequestBase;
import com.snail.jj.net.http.bean.result.ResultBase;

public class HttpEntity {
    private RequestBase request;
    private ResultBase result;
    private HttpCallback callback;

    /**
     * Both times stay 0 until set, so their difference means a duration only after both setters
     * have run.
     */
    private long taskStartMilli;
    private long taskEndMilli;

    private long size;

    public long getTaskStartMilli() {
        return taskStartMilli;
    }

    public void setTaskStartMilli(long taskStartMilli) {
        this.taskStartMilli = taskStartMilli;
    }

    public long getTaskEndMilli() {
        return taskEndMilli;
    }

    public void setTaskEndMilli(long taskEndMilli) {
        this.taskEndMilli = taskEndMilli;
    }

    public RequestBase getRequest() {
        return request;
    }

    public void setRequest(RequestBase request) {
        this.request = request;
    }

    public ResultBase getResult() {
        return result;
    }

    public void setResult(ResultBase result) {
        this.result = result;
    }

    public HttpCallback getCallback() {
        return callback;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
