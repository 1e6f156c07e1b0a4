/*
 * Declares the approval-workflow endpoints as a Retrofit interface. They cover items waiting for
 * approval, items already approved and the caller's own submissions, with company-wide and search
 * variants of each list, plus recall, approve or deny, transfer, attachment and picture upload,
 * and the unread count. Every method is a POST whose raw ResponseBody arrives through an RxJava
 * Observable, so callers parse the payload themselves. Methods that take an enterId send it as an
 * HTTP header, separate from any RequestBody. All paths are relative, so the host comes from the
 * base URL of whatever client creates this interface.
 */
package com.snail.http.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface OAJJApi {
    /**
     * 获取待审批列表
     *
     * @return
     */
    @POST("oa/jbpm/getCheckByMyself.html")
    Observable<ResponseBody> getWaitApprove();

    /**
     * 获取已审批列表
     *
     * @return
     */
    @POST("oa/jbpm/getCheckedMyself.html")
    Observable<ResponseBody> getAlreadyApproveList();

    /**
     * 获取我提交的列表
     *
     * @return
     */
    @POST("oa/jbpm/getApplyByMyself.html")
    Observable<ResponseBody> getMyApply();

    /**
     * 撤回
     *
     * @param enterId
     * @param body
     * @return
     */
    @POST("oa/jbpm/applyRecordReback.html")
    Observable<ResponseBody> recall(@Header("enterId") String enterId,@Body RequestBody body);

    /**
     * 获取企业可申请的表单列表
     *
     * @param enterId
     * @return
     */
    @POST("oa/jbpm/getUserForms.html")
    Observable<ResponseBody> getApplyAbleFormList(@Header("enterId") String enterId);

    /**
     * 同意拒绝审批
     *
     * @param enterId
     * @param body
     * @return
     */
    @POST("oa/jbpm/setActCheckStage.html")
    Observable<ResponseBody> agreeDeny(@Header("enterId") String enterId,
                                       @Body RequestBody body);

    /**
     * 获取协作企业列表
     *
     * @param body
     * @return
     */
    @POST("oa/jbpm/getActEnterRelationList.html")
    Observable<ResponseBody> getFormCooperationEnterprise(@Body RequestBody body);

    /**
     * 转交审批
     *
     * @param enterId
     * @param body
     * @return
     */
    @POST("oa/jbpm/transferActCheckStage.html")
    Observable<ResponseBody> addTransferJudge(@Header("enterId") String enterId,
                                              @Body RequestBody body);

    /**
     * 上传附件
     *
     * @param enterId
     * @param body
     * @return
     */
    @POST("oa/jbpm/saveFile.html")
    Observable<ResponseBody> uploadAttachment(@Header("enterId") String enterId,
                                              @Body RequestBody body);

    /**
     * 上传图片
     *
     * @param enterId
     * @param body
     * @return
     */
    @POST("oa/jbpm/savePicture.html")
    Observable<ResponseBody> uploadPicture(@Header("enterId") String enterId,
                                           @Body RequestBody body);

    /**
     * 获取未读数
     *
     * @return
     */
    @POST("oa/jbpm/getNoReadForm.html")
    Observable<ResponseBody> getNoReadCount();

    /**
     * 获取全公司待审批列表
     *
     * @param enterId
     * @param body
     * @return
     */
    @POST("oa/jbpm/getCheckByMyselfByCompany.html")
    Observable<ResponseBody> getCompanyAllWaitApproveForm(@Header("enterId") String enterId, @Body RequestBody body);

    /**
     * 获取全公司已审批列表
     *
     * @param enterId
     * @param body
     * @return
     */
    @POST("oa/jbpm/getCheckedMyselfByCompany.html")
    Observable<ResponseBody> getCompanyAllAlreadyApprove(@Header("enterId") String enterId, @Body RequestBody body);

    /**
     * 获取全公司我申请列表
     *
     * @param enterId
     * @param body
     * @return
     */
    @POST("oa/jbpm/getApplyByMyselfByCompany.html")
    Observable<ResponseBody> getCompanyAllMyApplyForm(@Header("enterId") String enterId, @Body RequestBody body);

    /**
     * Search variant of the pending list. Unlike the company-wide calls it sends no enterId
     * header, so anything the server should filter on has to travel in the body.
     */
    @POST("oa/jbpm/getCheckByMyselfSearch.html")
    Observable<ResponseBody> getWaitApproveSearch(@Body RequestBody body);

    /**
     * Same body-only pattern for the already-approved list. The path reads
     * getCheckedByMyselfSearch, while the plain list uses getCheckedMyself.
     */
    @POST("oa/jbpm/getCheckedByMyselfSearch.html")
    Observable<ResponseBody> getAlreadyApproveListSearch(@Body RequestBody body);

    /**
     * Search over the caller's own submissions, again with only a body and no enterId header.
     */
    @POST("oa/jbpm/getApplyByMyselfSearch.html")
    Observable<ResponseBody> getMyApplySearch(@Body RequestBody body);

    /**
     * Unlike every other path here, this one sits outside oa/jbpm and has no .html suffix, yet it
     * resolves against the same base URL as the rest.
     */
    @POST("api/EventRecording/SaveOperationRecording")
    Observable<ResponseBody> eventRecording(@Body RequestBody body);

}
