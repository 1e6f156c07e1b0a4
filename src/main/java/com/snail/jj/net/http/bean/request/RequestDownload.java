/*
 * Describes a file download: the constructor turns a file path into the download URL, and
 * getHttpEntity pairs this request with an empty ResultDownload.
 */
package com.snail.jj.net.http.bean.request;

import com.snail.jj.base.AppUrl;
import com.snail.jj.net.http.HttpMethod;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.ParamPost;
import com.snail.jj.net.http.bean.result.ResultDownload;

import java.util.List;

public class RequestDownload extends RequestBase {

    public RequestDownload(String filePath) {
        this.url = AppUrl.getDownloadUrl(filePath);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.DOWNLOAD_FILE;
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = new HttpEntity();

        httpEntity.setRequest(this);
        httpEntity.setResult(new ResultDownload());

        return httpEntity;
    }

    @Override
    public List<ParamPost> getParameter() {
        // A download sends no form parameters, and callers of getParameter get null here rather
        // than an empty list.
        return null;
    }
}
