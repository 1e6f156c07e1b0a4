/*
 * Declares organisation, account, meeting, privacy, telephony and logging endpoints as a Retrofit
 * interface. Most calls return an RxJava Observable of the raw ResponseBody. The three
 * organisation-tree fetches instead return a Retrofit Call marked @Streaming: the caller executes
 * the call itself and reads the body as a stream rather than having it buffered whole in memory.
 * Several methods put their Map argument in the query string via @QueryMap even on POST, which
 * leaves the request body empty.
 */
package com.snail.http.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

import rx.Observable;

public interface OrgApi {

    /**
     * 校验是否企业员工
     *
     * @return
     */
    @GET("users/isEmployee.wn")
    Observable<ResponseBody> checkInvitation(@Query("mobile") String mobile);

    /**
     * 获取企业邀请码
     *
     * @param userId 用户ID
     */
    @GET("users/getInvitationCode.wn")
    Observable<ResponseBody> getInvitationCode(@Query("userId") String userId);

    /**
     * 查询隐私设置
     *
     * @param body
     * @return
     */
    @POST("privacy/getSet.wn")
    Observable<ResponseBody> getPrivacy(@Body RequestBody body);

    /**
     * 安全手机设置
     *
     * @return
     */
    @POST("acc/update/securityMobile.wn")
    Observable<ResponseBody> setSecurityMobile(@Body RequestBody body);

    /**
     * 预约视频会议
     *
     * @return
     */
    @POST("meeting/saveAppointment.wn")
    Observable<ResponseBody> saveAppointment(@Body RequestBody body);

    /**
     * 取消预约视频会议
     *
     * @return
     */
    @POST("meeting/cancelAppointment.wn")
    Observable<ResponseBody> cancelAppointment(@Body RequestBody body);

    /**
     * One of only two parameterless GETs here, the other being getMsgSaveDays; whatever it reports
     * arrives solely in the response body.
     */
    @GET("chat/usingNewMeetingSDK.wn")
    Observable<ResponseBody> getMeetingSdk();

    /**
     * 设置隐私设置
     *
     * @param body
     * @return
     */
    @POST("privacy/set.wn")
    Observable<ResponseBody> setPrivacy(@Body RequestBody body);

    /**
     * 语音通知
     *
     * @param body
     * @return
     */
    @POST("unicom/voiceNotify.wn")
    Observable<ResponseBody> voiceNotify(@Body RequestBody body);

    /**
     * 通话详单
     *
     * @param body
     * @return
     */
    @POST("unicom/callDetail.wn")
    Observable<ResponseBody> getCallDetail(@Body RequestBody body);

    /**
     * 扫码登录pc
     *
     * @param tempTocken
     * @return
     */
    @POST("web/QRLogin4APP.wn")
    @Headers({"Accept:application/x-www-form-urlencoded", "Content-type:application/x-www-form-urlencoded"})
    Observable<ResponseBody> scanLogin(@Query("tempToken") String tempTocken);

    /*公用日志*/

    /**
     * 公用日志
     *
     * @return
     */
    @POST("users/addCommonLog.wn")
    Observable<ResponseBody> addCommonLog(@Body RequestBody body);

    /**
     * Like most POSTs here, the body content is built entirely by the caller and the response
     * comes back unparsed.
     */
    @POST("code/queryCodeInfo.wn")
    Observable<ResponseBody> getSerInfoMsg(@Body RequestBody body);

    /**
     * 获取用户单位
     *
     * @param body
     * @return
     */
    @Headers({"Accept:application/x-www-form-urlencoded", "Content-type:application/x-www-form-urlencoded"})
    @POST("orgs/getUserOrg.wn")
    Observable<ResponseBody> getOrganizeUser(@QueryMap Map<String, String> body);

    /**
     * 获取企业好友员工
     *
     * @param args
     * @return
     */
    @GET("orgs/getEntFriendEmps.wn")
    @Headers({"Accept:application/x-www-form-urlencoded", "Content-type:application/x-www-form-urlencoded"})
    @Streaming
    Call<ResponseBody> getEntOrgFriend(@QueryMap Map<String, String> args);

    /**
     * Streams the incremental organisation data. Unlike getEntOrgFull it declares no
     * form-urlencoded Accept or Content-type headers, and its args still go in the query string.
     */
    @Streaming
    @POST("redis/getEntOrg.wn")
    Call<ResponseBody> getEntOrgIncrement(@QueryMap Map<String, String> args);

    @Headers({"Accept:application/x-www-form-urlencoded", "Content-type:application/x-www-form-urlencoded"})
    @POST("orgs/getEntOrg.wn")
    @Streaming
    Call<ResponseBody> getEntOrgFull(@QueryMap Map<String, String> args);

    /**
     * 最新的聊天记录保留天数
     */
    @GET("app/getMsgSaveDays.wn")
    Observable<ResponseBody> getMsgSaveDays();

    /**
     * Log upload whose params map becomes query parameters, so every entry, including any long log
     * text, ends up in the URL.
     */
    @Headers({"Accept:application/x-www-form-urlencoded", "Content-type:application/x-www-form-urlencoded"})
    @POST("message/log.wn")
    Observable<ResponseBody> postLog(@QueryMap Map<String, String> params);
}
