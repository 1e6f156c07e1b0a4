/*
 * Retrofit interface for OA calls: form applying, attendance, personal info, training sign-in,
 * approval lists and actions, merged approval lists, announcements and canteen orders. Each GET
 * sends its inputs as URL query parameters, either named with @Query or taken from a map with
 * @QueryMap, and each POST sends a prebuilt RequestBody. The two form-type lookups return a Call
 * decoded into bean lists by the configured converter; every other method returns an RxJava 1
 * Observable of the raw ResponseBody for the caller to parse.
 */
package com.snail.http.api;

import com.snail.jj.block.oa.snail.bean.FormKind;
import com.snail.jj.block.oa.snail.bean.FormType;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * OA接口类
 */

public interface OAApi {

    /*###### OA审批接口 #########*/

    @POST("api/ApplyForm/ApplyForm")
    Observable<ResponseBody> getFormApply(@Body RequestBody mRequestBody);

    // 获取表单类别
    @GET("api/ApplyForm/GetFormTypeList")
    Call<List<FormType>> getFormTypes(@Query("Uid") String uId, @Query("language") String mLanguage);

    // 通过formTypeId获取表单列表
    @GET("api/ApplyForm/GetFormList")
    Call<List<FormKind>> getFormsByType(@Query("Uid") String uId, @Query("formTypeId") String formType, @Query("language") String mLanguage);

    /**
     * Only the Uid query parameter is sent; the result stays unparsed.
     */
    @GET("api/ApplyForm/GetCommonUsingFormList")
    Observable<ResponseBody> getCommonForms(@Query("Uid") String uId);

    /**
     * Sends Uid and formKind as query parameters, so both appear in the URL.
     */
    @GET("api/ApplyForm/GetFormApplyAutority")
    Observable<ResponseBody> validateFormApply(@Query("Uid") String uId, @Query("formKind") String mFormKind);

    // 获取今日考勤记录
    @GET("api/Personal/GetAttendance")
    Observable<ResponseBody> getAttendances(@QueryMap Map<String, Object> paraMap);

    // 获取个人信息
    @GET("api/Personal/GetPersonalQuery")
    Observable<ResponseBody> getCards(@Query("uid") String uid);

    // 培训签到
    @POST("api/Trainning/NewSignIn")
    Observable<ResponseBody> trainSignIn(@Body RequestBody transactionBody);

    // 审批列表(待审、已审）
    @GET("api/Approve/GetApproveList")
    Observable<ResponseBody> getFormsByEntIdPending(@QueryMap Map<String, Object> params);

    @GET("api/Approve/GetApprovedList")
    Observable<ResponseBody> getFormsByEntIdApproved(@QueryMap Map<String, Object> params);

    @GET("api/Approve/GetMyFormList")
    Observable<ResponseBody> getFormsByEntIdMine(@QueryMap Map<String, Object> params);

    /**
     * Query-only GET whose map is supplied in full by the caller.
     */
    @GET("api/Approve/GetCanContinueApprove")
    Observable<ResponseBody> getFormContinue(@QueryMap Map<String, Object> params);

    /**
     * The approval decision goes in the POST body rather than in query parameters.
     */
    @POST("api/Approve/ApproveForm")
    Observable<ResponseBody> formSubmit(@Body RequestBody transactionBody);

    /**
     * A GET over the same approval parameter map, with the raw result left to the caller.
     */
    @GET("api/Approve/AllowAddApproverBefore")
    Observable<ResponseBody> allowAddFormBefore(@QueryMap Map<String, Object> params);

    // 获取可回退步骤
    @GET("api/Approve/GetReturnStep")
    Observable<ResponseBody> getFormBackSteps(@QueryMap Map<String, Object> params);

    // 返回
    @POST("api/Approve/Return")
    Observable<ResponseBody> formBack(@Body RequestBody transactionBody);

    // 撤回
    @POST("api/ApplyForm/RecallForm")
    Observable<ResponseBody> formReturn(@Body RequestBody transactionBody);

    // 转交
    @POST("api/Approve/TransferForm")
    Observable<ResponseBody> formTurn(@Body RequestBody transactionBody);

    // 会签
    @POST("api/Approve/AddApprover")
    Observable<ResponseBody> formAdd(@Body RequestBody transactionBody);


    /*######### 消息合并接口 #################*/
    @GET("api/OAMerge/GetOAMergeInfo")
    Observable<ResponseBody> getOaMergeInfo(@QueryMap Map<String, Object> params);

    /**
     * Same list call as the approval pending list, but under the OAMerge path.
     */
    @GET("api/OAMerge/QueryApproveList")
    Observable<ResponseBody> getMergeFormsPending(@QueryMap Map<String, Object> params);

    /**
     * OAMerge counterpart of the approved list, with parameters from the map.
     */
    @GET("api/OAMerge/QueryApprovedList")
    Observable<ResponseBody> getMergeFormsApproved(@QueryMap Map<String, Object> params);

    /**
     * OAMerge counterpart of the own-form list.
     */
    @GET("api/OAMerge/QueryMyFormList")
    Observable<ResponseBody> getMergeFormsMine(@QueryMap Map<String, Object> params);

    // 获取公告列表
    @GET("api/Announcement/GetAnnouncementList")
    Observable<ResponseBody> getNoticeList(@QueryMap Map<String, Object> params);

    // 获取企业ID
    @POST("api/Common/CreateGuidForOuter")
    Observable<ResponseBody> getGuid(@Body RequestBody transactionBody);

    // 餐厅

    @GET("api/Cater/GetOrderMenuList")
    Observable<ResponseBody> getCanteenData(@QueryMap Map<String, Object> params);

    /**
     * Query-map GET for the canteen reminder setting.
     */
    @GET("api/Cater/GetRecieveRemind")
    Observable<ResponseBody> getCanteenRemind(@QueryMap Map<String, Object> params);

    /**
     * Canteen order submission sent as a POST body.
     */
    @POST("api/Cater/SubmitByDates")
    Observable<ResponseBody> submitCanteen(@Body RequestBody transactionBody);

    /**
     * Cancellation is also a POST body; no query parameters are added.
     */
    @POST("api/Cater/Cancel")
    Observable<ResponseBody> cancelCanteen(@Body RequestBody transactionBody);

    /**
     * Saves the reminder setting read by getCanteenRemind, sent as a POST body.
     */
    @POST("api/Cater/SetRecieveRemind")
    Observable<ResponseBody> submitCanteenRemind(@Body RequestBody transactionBody);
}
