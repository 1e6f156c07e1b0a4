/*
 * Builds a multipart upload request. Callers fill the public fields, then getParameter turns them
 * into form fields and reads the file to add its MD5 and length. getHttpEntity links the request
 * with an empty ResultUpload for the reply.
 */
package com.snail.jj.net.http.bean.request;

import android.text.TextUtils;

import com.snail.jj.base.AppUrl;
import com.snail.jj.net.http.HttpMethod;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.ParamPost;
import com.snail.jj.net.http.bean.result.ResultUpload;
import com.snail.jj.utils.FileUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class RequestUpload extends RequestBase {
    /**
     * These must be set before getParameter; uploadFile is a local path, and start is sent as
     * startIndex.
     */
    public String userId;
    public String uploadFile;
    public String sign;
    public long start;

    public RequestUpload() {
        this.url = AppUrl.getUploadUrl();
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.UPLOAD_FILE;
    }

    @Override
    public List<ParamPost> getParameter() {
        // Seven fields, in this order: uploadFile, userId, md5, fileLength, fileExtName, sign,
        // startIndex.
        List<ParamPost> paramPosts = new ArrayList<>();

        ParamPost paramPost0 = new ParamPost();
        paramPost0.setKey("uploadFile");
        paramPost0.setValue(uploadFile);
        paramPost0.setContentType("multipart/form-data");
        paramPosts.add(paramPost0);

        ParamPost paramPost1 = new ParamPost();
        paramPost1.setKey("userId");
        paramPost1.setValue(userId);
        paramPosts.add(paramPost1);

        ParamPost paramPost2 = new ParamPost();
        // The file is read by path on each call, so MD5 and length reflect it when parameters are
        // built; a null uploadFile makes the File constructor throw NullPointerException.
        File file = new File(uploadFile);
        String md5 = FileUtils.getFileMD5(file);
        paramPost2.setKey("md5");
        paramPost2.setValue(md5);
        paramPosts.add(paramPost2);

        ParamPost paramPost3 = new ParamPost();
        // File.length returns 0 for a missing file, so fileLength is then "0".
        long length = file.length();
        paramPost3.setKey("fileLength");
        paramPost3.setValue(length + "");
        paramPosts.add(paramPost3);

        ParamPost paramPost4 = new ParamPost();
        paramPost4.setKey("fileExtName");
        String fileName = file.getName();
        // An extension is sent only when the name maps to a known content type: "photo.jpg" gives
        // "jpg", while an unrecognised name gives an empty string.
        if (!TextUtils.isEmpty(URLConnection.guessContentTypeFromName(fileName))) {
            int index = fileName.lastIndexOf(".");
            if (index >= 0) {
                fileName = fileName.substring(index + 1);
                paramPost4.setValue(fileName);
            } else {
                paramPost4.setValue("");
            }
        } else {
            paramPost4.setValue("");
        }
        paramPosts.add(paramPost4);

        ParamPost paramPost6 = new ParamPost();
        paramPost6.setKey("sign");
        paramPost6.setValue(sign);
        paramPosts.add(paramPost6);

        ParamPost paramPost7 = new ParamPost();
        paramPost7.setKey("startIndex");
        paramPost7.setValue(start + "");
        paramPosts.add(paramPost7);
        return paramPosts;
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = new HttpEntity();

        httpEntity.setRequest(this);
        httpEntity.setResult(new ResultUpload());

        return httpEntity;
    }
}
