/*
 * Retrofit interface for log upload, enterprise, app-list, theme and invitation calls, each a POST
 * returning a raw ResponseBody Observable.
 */
package com.snail.http.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * getTheme and getEnterTheme post to the same path, as do setTheme and setEnterTheme, so only the
 * body supplied by the caller sets them apart; getAllApp and getAppFrequency take no body
 * parameter.
 */
public interface MgrApi {

    @POST("upload/logs.wn")
    Observable<ResponseBody> uploadLogUrl(@Body RequestBody mRequestBody);

    //创建企业
    @POST("mobile/create/ent.wn")
    Observable<ResponseBody> createCom(@Body RequestBody mBody);

    //获取应用列表
    @POST("mobile/get/app.wn")
    Observable<ResponseBody> getAllApp();

    //获取企业应用及权限
    @POST("mobile/get/ent/app.wn")
    Observable<ResponseBody> getEnterApp(@Body RequestBody mBody);

    //获取主题
    @POST("mobile/get/theme.wn")
    Observable<ResponseBody> getTheme(@Body RequestBody mBody);

    //设置主题
    @POST("mobile/set/theme.wn")
    Observable<ResponseBody> setTheme(@Body RequestBody mBody);

    //获取企业主题
    @POST("mobile/get/theme.wn")
    Observable<ResponseBody> getEnterTheme(@Body RequestBody mBody);

    //设置企业主题
    @POST("mobile/set/theme.wn")
    Observable<ResponseBody> setEnterTheme(@Body RequestBody mBody);

    //单个邀请入企业
    @POST("mobile/invite.wn")
    Observable<ResponseBody> inviteJoinEnterprise(@Body RequestBody mBody);

    //加入企业接受/拒绝
    @POST("mobile/invite/reply.wn")
    Observable<ResponseBody> joinEnterpriseAcceptRefuse(@Body RequestBody mBody);

    //保存用户应用使用频率
    @POST("mobile/save/app/user/record.wn")
    Observable<ResponseBody> saveAppFrequency(@Body RequestBody mBody);

    //获取用户应用使用频率
    @POST("mobile/get/app/user/record.wn")
    Observable<ResponseBody> getAppFrequency();

    //删除邀请记录
    @POST("mobile/invite/delete.wn")
    Observable<ResponseBody> deleteInvitedEmp(@Body RequestBody mBody);

}
