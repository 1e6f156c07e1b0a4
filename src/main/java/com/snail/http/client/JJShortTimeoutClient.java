/*
 * Uses the same base URL as JJClient and OrgClient, but builds its Novate with 2-second connect
 * and read timeouts instead of BaseClient's 5 and 20 seconds. Headers and debug body logging are
 * added in the same order as in BaseClient.
 */
package com.snail.http.client;

import android.content.Context;

import com.snail.jj.base.AppUrl;
import com.tamic.novate.Novate;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

public class JJShortTimeoutClient extends BaseClient {

    public JJShortTimeoutClient(Context context, boolean isDebug) {
        super(context, isDebug);
    }

    @Override
    public String getBaseUrl() {
        return AppUrl.getBaseUrlOrg();
    }

    @Override
    public Novate.Builder createBaseBuilder() {
        // writeTimeout is not set, so the builder's own default applies instead of BaseClient's 60
        // seconds.
        Novate.Builder builder = new Novate.Builder(context)
                .baseUrl(getBaseUrl())
                .addCookie(false)
                .addCache(false)
                .skipSSLSocketFactory(false)
                .readTimeout(2, TimeUnit.SECONDS)
                .connectTimeout(2, TimeUnit.SECONDS);
        builder.addHeader(getBaseHeader());

        //网络日志打印
        if (isDebug) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logInterceptor);
        }
        return builder;
    }
}
