/*
 * Pairs a request with the callback meant for its outcome; both fields start null and are changed
 * only through the setters, with no checks.
 */
package com.snail.jj.net.http.bean;

import com.snail.jj.net.http.HttpCallback;
import com.snail.jj.net.http.bean.request.RequestBase;

public class RequestEntity {
    private RequestBase requestBase;
    private HttpCallback httpCallback;

    public RequestBase getRequestBase() {
        return requestBase;
    }

    public void setRequestBase(RequestBase requestBase) {
        this.requestBase = requestBase;
    }

    public HttpCallback getHttpCallback() {
        return httpCallback;
    }

    public void setHttpCallback(HttpCallback httpCallback) {
        this.httpCallback = httpCallback;
    }
}
