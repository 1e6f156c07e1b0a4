/*
 * Client whose base URL is set by the caller; the field starts null, so call setBaseUrl before
 * getClient.
 */
package com.snail.http.client;

import android.content.Context;

public class OtherClient extends BaseClient {

    private String baseUrl;

    public OtherClient(Context context, boolean isDebug) {
        super(context, isDebug);
    }

    /**
     * Returns this so it can chain straight into getClient.
     */
    public OtherClient setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }
}
