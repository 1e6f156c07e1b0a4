/*
 * Base for HTTP requests: each subclass sets url, names its HttpMethod, supplies form parameters
 * and builds an HttpEntity that links itself to a fresh result object.
 */
package com.snail.jj.net.http.bean.request;

import com.snail.jj.net.http.HttpMethod;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.ParamPost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public abstract class RequestBase {

    protected HttpMethod type;
    protected String url;

    public String getUrl() {
        return url;
    }

    /**
     * Form-encodes text as UTF-8, so a space becomes "+"; every Java platform supports UTF-8.
     */
    public static final String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    public abstract HttpEntity getHttpEntity();

    public abstract HttpMethod getMethod();

    public abstract List<ParamPost> getParameter();

}
