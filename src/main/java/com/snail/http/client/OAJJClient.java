/*
 * Client for the URL from AppUrl.getBaseUrlOa that sends form-encoded requests instead of JSON.
 */
package com.snail.http.client;

import android.content.Context;

import com.snail.jj.base.AppUrl;

import java.util.Map;

public class OAJJClient extends BaseClient {

    public OAJJClient(Context context, boolean isDebug) {
        super(context, isDebug);
    }

    @Override
    public Map<String, Object> getBaseHeader() {
        // The super call keeps the token header, and because it clears the map first, repeated
        // calls do not pile up entries before Accept and Content-type are overwritten here.
        baseHeaders = super.getBaseHeader();
        baseHeaders.put("Accept", "*/*");
        baseHeaders.put("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
        baseHeaders.put("connection", "Keep-Alive");
        return baseHeaders;
    }

    @Override
    public String getBaseUrl() {
        return AppUrl.getBaseUrlOa();
    }
}
