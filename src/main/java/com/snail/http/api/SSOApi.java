/*
 * Declares single-sign-on ticket endpoints as a Retrofit interface. One obtains a ticket from a
 * query map, one checks a ticket passed as a query parameter, and one gets a temporary token,
 * where the token fills the {token} path segment and service is sent as a form field.
 */
package com.snail.http.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface SSOApi {

    /**
     * （客户端）注册登录,获取ticket
     *
     * @return
     */
    @GET("oa/ticket")
    Observable<ResponseBody> registerSingIn(@QueryMap Map<String, String> body);

    /**
     * （客户端）检查ticket 是否可用
     *
     * @return
     */
    @POST("oa/ticketCheck")
    Observable<ResponseBody> checkToken(@Query("ticket") String body);

    /**
     * （客户端） 为客户端应用-CLIENT 注册一个Token-CONSUMER
     *
     * @param token
     * @param service
     * @return
     */
    @FormUrlEncoded
    @POST("v1/tickets/{token}")
    Observable<ResponseBody> getTempToken(@Path("token") String token, @Field("service") String service);
}
