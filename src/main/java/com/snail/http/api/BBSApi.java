/*
 * Retrofit interface for one mobile/index.php endpoint: GET sends a map as query parameters, POST
 * sends a map plus a body, and both return the raw body.
 */
package com.snail.http.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface BBSApi {

    @GET("api/mobile/index.php")
    Observable<ResponseBody> getBBS(@QueryMap Map<String, Object> paraMap);

    @POST("api/mobile/index.php")
    Observable<ResponseBody> postBBS(@QueryMap Map<String, Object> paraMap, @Body RequestBody body);

}
