/*
 * Declares push-token registration, log upload, avatar upload and captcha generation as a Retrofit
 * interface. Each is a POST with a caller-built RequestBody, returning the raw ResponseBody
 * through an RxJava Observable.
 */
package com.snail.http.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

import rx.Observable;

public interface OtherApi {
    /**
     * 注册推送信息
     *
     * @param body
     * @return
     */
    @POST("push/saveTokenInfo")
    Observable<ResponseBody> registerPushInfo(@Body RequestBody body);

    /**
     * 上传日志
     *
     * @param body
     * @return
     */
    @POST("commitLogExt")
    Observable<ResponseBody> commitLog(@Body RequestBody body);


    /**
     * 头像上传
     */
    @POST("IMFileServer/file/user/avatar")
    Observable<ResponseBody> uploadAvatarFile(@Body RequestBody body);

    /**
     * 获取验证码
     */
    @POST("cloud/captcha/generation/YOUR_CAPTCHA_APP_ID")
    @Streaming
    Observable<ResponseBody> getLoginValidate(@Header("signVersion") String signVersion,
                                              @Header("accessId") String accessId,
                                              @Header("accessType") String accessType,
                                              @Header("accessPasswd") String accessPasswd,
                                              @Header("second") String second,
                                              @Header("accessVerify") String accessVerify,
                                              @Body RequestBody body
    );

}
