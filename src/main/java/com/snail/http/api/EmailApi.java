package com.snail.http.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 登录注册邮箱相关接口
 */

public interface EmailApi {

    /**
     * 发送邮箱验证码
     *
     * @param body
     * @return
     */
    @POST("acc/validation/sendMail.wn")
    Observable<ResponseBody> sendEmailCode(@Body RequestBody body);

    /**
     * 校验邮箱验证码
     *
     * @param body
     * @return
     */
    @POST("acc/validation/validateMail.wn")
    Observable<ResponseBody> validateEmailVerificationCode(@Body RequestBody body);

    /**
     * 修改邮箱密码
     *
     * @param body
     * @return
     */
    @POST("acc/update/password.wn")
    Observable<ResponseBody> modifyEmailPassword(@Body RequestBody body);

    /**
     * 注册登录
     *
     * @param mail
     * @param type
     * @param accountType
     * @return
     */
    @FormUrlEncoded
    @POST("oa/ticket")
    Observable<ResponseBody> registerSingIn(@Field("email") String mail, @Field("type") String type,
                                            @Field("accountType") String accountType,
                                            @Field("verifyCode") String verifyCode,
                                            @Field("password") String password,
                                            @Field("uuid") String uuid,
                                            @Field("imgVerifyCode") String imgVerifyCode);

    /**
     * 校验邮箱账户是否存在
     *
     * @param body
     * @return
     */
    @POST("users/isExist.wn")
    Observable<ResponseBody> checkAccountUser(@Body RequestBody body);

}
