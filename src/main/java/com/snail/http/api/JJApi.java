/*
 * Retrofit interface for account, user, friend, group, chat-setting and app-update calls, each
 * returning an RxJava 1 Observable of the raw ResponseBody for the caller to parse. Most calls
 * take a prebuilt RequestBody written by the converter as the POST payload. A few POSTs pass
 * @Query values instead, so their parameters go in the URL rather than the body, and some of these
 * also add fixed form-urlencoded headers. Paths without a leading slash are resolved under the
 * base URL's path, while getProxyInfo's leading slash resolves it from the host root.
 */
package com.snail.http.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 网络请求接口
 *
 * 注解
 * 链接在API的位置 @GET @POST
 * 链接中key对应字段在值在API中的位置 @Query
 * 注意 @field 传post参数，@query传参数在url中
 */
public interface JJApi {

    /*################### 注册登录 ########################*/
    /**
     * 发送验证码
     *
     * @param transactionBody
     * @return
     */
    @POST("acc/validation/send.wn")
    Observable<ResponseBody> sendVerificationCode(@Body RequestBody transactionBody);

    /**
     * 校验验证码
     *
     * @param transactionBody
     * @return
     */
    @POST("acc/validation/validate.wn")
    Observable<ResponseBody> validateVerificationCode(@Body RequestBody transactionBody);

    /**
     * 修改密码
     *
     * @param transactionBody
     * @return
     */
    @POST("acc/update/password.wn")
    Observable<ResponseBody> postNewPwd(@Body RequestBody transactionBody);

    /**
     * 校验手机号是否存在
     *
     * @param body
     * @return
     */
    @POST("users/isExist.wn")
    Observable<ResponseBody> checkPhoneNo(@Body RequestBody body);

    /*################### 添加好友，组，会话设置 ########################*/

    /**
     * 查询用户详细信息
     *
     * @param userIds
     * @return
     */

    @POST("users/queryUserInfo.wn")
    Observable<ResponseBody> queryUser(@Query("userId") String userIds);

    /**
     * The caller builds the whole search payload as a RequestBody; nothing in the URL carries
     * parameters.
     */
    @POST("users/searchUser.wn")
    Observable<ResponseBody> searchUser(@Body RequestBody transactionBody);

    /**
     * 第三方登录后修改个人信息接口
     *
     * @param transactionBody
     * @return
     */
    @POST("users/modify/user.wn")
    Observable<ResponseBody> modifyUser(@Body RequestBody transactionBody);

    /**
     * 第三方登录后修改头像
     *
     * @param transactionBody
     * @return
     */
    @POST("users/modify/avatar.wn")
    Observable<ResponseBody> postNewAvatar(@Body RequestBody transactionBody);

    /**
     * 获取代理信息
     *
     * @return
     */
    @POST("/app/getProxyInfor.wn")
    Observable<ResponseBody> getProxyInfo();


    /**
     * 把多个通讯录好友加群JJ的接口
     *
     * @param transactionBody
     * @return
     */
    @POST("friends/addFriendNotify.wn")
    Observable<ResponseBody> addFriendByAddressList(@Body RequestBody transactionBody);

    /**
     * 获取用户设置的备注
     *
     * @param userId
     * @param time
     * @return
     */
    @Headers({"Accept:application/x-www-form-urlencoded", "Content-type:application/x-www-form-urlencoded"})
    @POST("remark/getUserRemarks.wn")
    Observable<ResponseBody> getAllRemarks(@Query("userId") String userId, @Query("time") long time);

    /**
     * 将备注同步应用到所有聊天中的昵称
     *
     * @param transactionBody
     * @return
     */

    @POST("remark/modifyUserRemark.wn")
    Observable<ResponseBody> modifyFriend(@Body RequestBody transactionBody);


    //获取应用个性化设置
    @POST("app/getAppSet.wn")
    Observable<ResponseBody> getAppSettings(@Body RequestBody mBody);

    //应用个性化设置
    @POST("app/appSet.wn")
    Observable<ResponseBody> setAppSettings(@Body RequestBody mBody);

    /**
     * 群聊所有
     *
     * @param mRequestBody
     * @return
     */

    @POST("groups/getAllGroup.wn")
    Observable<ResponseBody> getGroupAll(@Body RequestBody mRequestBody);

    /**
     * 群聊收藏
     *
     * @param mRequestBody
     * @return
     */
    @POST("groups/getGroupCollect.wn")
    Observable<ResponseBody> getGroupCollect(@Body RequestBody mRequestBody);

    /**
     * 群聊收藏修改
     *
     * @param mRequestBody
     * @return
     */
    @POST("groups/modifyGroupCollect.wn")
    Observable<ResponseBody> modifyGroupCollect(@Body RequestBody mRequestBody);

    /**
     * 获取会话的个性化设置
     *
     * @param mRequestBody
     * @return
     */
    @POST("chat/getChatCfg.wn")
    Observable<ResponseBody> getChatCfg(@Body RequestBody mRequestBody);

    /**
     * 修改消息免打扰
     *
     * @param mRequestBody
     * @return
     */
    @POST("chat/modifyChatFwd.wn")
    Observable<ResponseBody> modifyChatDisturb(@Body RequestBody mRequestBody);

    /**
     * 修改消息置顶状
     *
     * @param mRequestBody
     * @return
     */
    @POST("chat/modifyChatTop.wn")
    Observable<ResponseBody> modifyChatTop(@Body RequestBody mRequestBody);

    /**
     * 邀请用户接口
     *
     * @param
     * @return
     */
    @POST("friends/notify.wn")
    Observable<ResponseBody> operateFriend(@Body RequestBody mRequestBody);

    /**
     * 查询常用人员
     *
     * @param
     * @return
     */
    @POST("friends/queryFrequenter.wn")
    Observable<ResponseBody> queryFrequent(@Body RequestBody mRequestBody);

    /**
     * 修改常用人员
     *
     * @param
     * @return
     */
    @POST("friends/modifyFrequenter.wn")
    Observable<ResponseBody> operateFrequent(@Body RequestBody mRequestBody);

    /**
     * 检测更新
     *
     * @return
     */
    @Headers({"Accept:application/x-www-form-urlencoded", "Content-type:application/x-www-form-urlencoded"})
    @POST("app/queryAppInfo.wn")
    Observable<ResponseBody> postAppUpdate(@Query("versionNo") String versionNo, @Query("os") String os, @Query("packageId") String packageId);

    /**
     * 检测更新
     *
     * @return
     */
    @POST("app/queryGrayTestAppInfo.wn")
    Observable<ResponseBody> postGrayAppUpdate(@Query("versionNo") String versionNo, @Query("os") String os, @Query("phone") String phone, @Query("email") String email,@Query("accountType") String accountType);
}
