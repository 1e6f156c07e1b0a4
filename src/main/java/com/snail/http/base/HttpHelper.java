package com.snail.http.base;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies for the Retrofit APIs: JSON bodies and file parts of multipart uploads.
 */
public class HttpHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    public static RequestBody getJsonRequestBody(JSONObject json) {
        return RequestBody.create(JSON, json == null ? "{}" : json.toString());
    }

    public static RequestBody getFileRequestBody(File file) {
        return RequestBody.create(FILE, file);
    }
}
