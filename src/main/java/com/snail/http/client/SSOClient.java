/*
 * Client for the URL from AppUrl.getBaseUrlSso, using BaseClient's default headers, timeouts and
 * logging.
 */
package com.snail.http.client;

import android.content.Context;

import com.snail.jj.base.AppUrl;

public class SSOClient extends BaseClient {

    public SSOClient(Context context, boolean isDebug) {
        super(context, isDebug);
    }

    @Override
    public String getBaseUrl() {
        return AppUrl.getBaseUrlSso();
    }
}
