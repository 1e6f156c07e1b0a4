/*
 * Shared base for the server clients: each subclass supplies only a base URL, and this class adds
 * JSON headers, an optional token header, fixed timeouts and, in debug mode, body logging.
 * getClient builds a new Novate from createBaseBuilder on every call.
 */
package com.snail.http.client;

import android.content.Context;
import android.text.TextUtils;

import com.snail.jj.utils.SpUserUtils;
import com.tamic.novate.Novate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

abstract class BaseClient implements IClient {

    protected boolean isDebug;
    protected Context context;
    protected Map<String, Object> baseHeaders;

    public BaseClient(Context context, boolean isDebug) {
        this.context = context;
        this.isDebug = isDebug;
    }

    @Override
    public Map<String, Object> getBaseHeader() {
        // One map is reused and cleared on each call, so a map returned earlier changes when this
        // runs again.
        if (baseHeaders == null)
            baseHeaders = new HashMap<>();
        baseHeaders.clear();
        baseHeaders.put("Accept", "application/json");
        baseHeaders.put("Content-type", "application/json");
        // The token is read fresh on each call and the header is left out when it is null or
        // empty.
        String token = SpUserUtils.getInstance().getToken();
        if (!TextUtils.isEmpty(token))
            baseHeaders.put("token", token);
        return baseHeaders;
    }

    @Override
    public Novate.Builder createBaseBuilder() {
        // Timeouts are 5 s to connect, 20 s to read and 60 s to write.
        Novate.Builder builder = new Novate.Builder(context)
                .baseUrl(getBaseUrl())
                .addCookie(false)
                .addCache(false)
                .skipSSLSocketFactory(false)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS);
        builder.addHeader(getBaseHeader());

        //网络日志打印
        if (isDebug) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logInterceptor);
        }
        return builder;
    }

    @Override
    public Novate getClient() {
        // No Novate is cached here, so each call reads the current base URL and token again.
        return createBaseBuilder().build();
    }
}
