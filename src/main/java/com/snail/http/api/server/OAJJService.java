/*
 * Wraps the OA approval HTTP endpoints as static methods that each build a request and hand it,
 * with the caller's subscriber, to a lazily created Novate client. Every public call goes through
 * getNovate() for the client and getApi() for the OAJJApi proxy. getApi() itself calls
 * getNovate(), so both are built on first use from the client that ClientFactory returns for
 * ClientType.CLIENT_OA. Most methods pack their arguments into a JSONObject and turn it into a
 * RequestBody via HttpHelper, while the two upload methods build a multipart form instead. clear()
 * drops both cached objects so the next call rebuilds them.
 */
package com.snail.http.api.server;

import android.text.TextUtils;

import com.snail.http.api.OAJJApi;
import com.snail.http.base.HttpHelper;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.http.client.ClientType;
import com.snail.http.client.OAJJClient;
import com.snail.jj.net.product.bean.AddTransferBean;
import com.snail.jj.net.product.bean.AgreeDenyBean;
import com.snail.jj.net.product.bean.AlreadyApproveFormBean;
import com.snail.jj.net.product.bean.AttachmentUploadBean;
import com.snail.jj.net.product.bean.CompanyAlreadyApproveFormBean;
import com.snail.jj.net.product.bean.CompanyMyApplyFormBean;
import com.snail.jj.net.product.bean.CompanyWaitApproveFormBean;
import com.snail.jj.net.product.bean.CooperateCompanyBean;
import com.snail.jj.net.product.bean.FormListBean;
import com.snail.jj.net.product.bean.FormNoreadBean;
import com.snail.jj.net.product.bean.ImageUploadBean;
import com.snail.jj.net.product.bean.MyApplyFormBean;
import com.snail.jj.net.product.bean.WaitApproveFormBean;
import com.tamic.novate.Novate;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OA接口
 */
public class OAJJService {

    /**
     * Both fields are reset together. Clearing only novate would leave api bound to the old
     * client, because getApi() returns its cached proxy without looking at novate.
     */
    public static void clear() {
        novate = null;
        api = null;
    }

    /**
     * Casts whatever ClientFactory returns for CLIENT_OA; any other client type there ends in a
     * ClassCastException at this line.
     */
    private static OAJJClient getOAClient() {
        return (OAJJClient) ClientFactory.getClient(ClientType.CLIENT_OA);
    }

    /**
     * Cached client shared by every call in this class; null until the first getNovate() and again
     * after clear().
     */
    private static Novate novate;

    /**
     * Checks for null, then checks again while holding the class lock, so concurrent first calls
     * create a single client; later calls return the cached one without locking.
     */
    private static Novate getNovate() {
        if (novate == null) {
            synchronized (OAJJService.class) {
                if (novate == null) {
                    novate = getOAClient().getClient();
                }
            }
        }
        return novate;
    }

    /**
     * Proxy for the OAJJApi interface, created from the cached client and kept until clear().
     */
    private static OAJJApi api;

    private static OAJJApi getApi() {
        if (api == null) {
            synchronized (OAJJService.class) {
                if (api == null) {
                    // Going through getNovate() here means the first API use also builds the
                    // client, so callers need no separate setup step.
                    api = getNovate().create(OAJJApi.class);
                }
            }
        }
        return api;
    }

    // 获取待审批列表
    public static void getWaitApprove(ResultSubscriber<WaitApproveFormBean> subscriber) {
        // Sends no parameters, unlike the search variant below; the subscriber receives the
        // WaitApproveFormBean result.
        getNovate().call(getApi().getWaitApprove(), subscriber);
    }

    // 获取待审批搜索列表
    public static void getWaitApproveSearch(String sUserName, int pages, ResultSubscriber<WaitApproveFormBean> subscriber) {
        JSONObject params = new JSONObject();
        try {
            params.put("sUsername", sUserName);
            // Paging values travel as strings and the page size is fixed at 20, so pages = 3 sends
            // "pageIndex":"3","pageSize":"20". A null sUserName makes org.json's put drop the key,
            // while an empty string is sent as "".
            params.put("pageIndex", String.valueOf(pages));
            params.put("pageSize", String.valueOf(20));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        getNovate().call(getApi().getWaitApproveSearch(body), subscriber);
    }

    // 获取我申请的个人列表
    public static void getMyApply(ResultSubscriber<MyApplyFormBean> subscriber) {
        getNovate().call(getApi().getMyApply(), subscriber);
    }

    // 获取我申请的个人搜索列表
    public static void getMyApplySearch(String name, int pages, ResultSubscriber<MyApplyFormBean> subscriber) {
        JSONObject params = new JSONObject();
        try {
            // Same paging scheme as the wait-approve search, but the search text goes under
            // sFormname.
            params.put("sFormname", name);
            params.put("pageIndex", String.valueOf(pages));
            params.put("pageSize", String.valueOf(20));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        getNovate().call(getApi().getMyApplySearch(body), subscriber);
    }

    // 获取我审批的个人列表
    public static void getAlreadyApproveList(ResultSubscriber<AlreadyApproveFormBean> subscriber) {
        getNovate().call(getApi().getAlreadyApproveList(), subscriber);
    }

    // 获取我审批的个人搜索列表
    public static void getAlreadyApproveListSearch(String projectname, int pages, ResultSubscriber<AlreadyApproveFormBean> subscriber) {
        JSONObject params = new JSONObject();
        try {
            // The projectname argument is sent under the form-name key sFormname.
            params.put("sFormname", projectname);
            params.put("pageIndex", String.valueOf(pages));
            params.put("pageSize", String.valueOf(20));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        getNovate().call(getApi().getAlreadyApproveListSearch(body), subscriber);
    }


    // 获取待审批企业列表
    public static void getCompanyAllWaitApproveForm(int pageIndex, String enterId, String sUsername,
                                                    ResultSubscriber<CompanyWaitApproveFormBean> subscriber) {
        JSONObject params = new JSONObject();
        try {
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(20));
            // Unlike the personal searches, an empty or null filter is left out entirely. For
            // example, pageIndex 1 with no name sends only the two paging keys.
            if (!TextUtils.isEmpty(sUsername)) {
                params.put("sUsername", sUsername);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        // enterId is passed to the API method separately from the JSON body, not as a body field.
        getNovate().call(getApi().getCompanyAllWaitApproveForm(enterId, body), subscriber);
    }

    // 获取我申请的企业列表
    public static void getCompanyAllMyApplyForm(int pageIndex, String enterId, String fromName,
                                                ResultSubscriber<CompanyMyApplyFormBean> subscriber) {
        JSONObject params = new JSONObject();
        try {
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(20));
            // Same rule as the wait-approve list: the form-name filter is added only when it is
            // non-empty.
            if (!TextUtils.isEmpty(fromName)) {
                params.put("sFormname", fromName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        getNovate().call(getApi().getCompanyAllMyApplyForm(enterId, body), subscriber);
    }

    // 获取企业审批过的表单列表
    public static void getCompanyAllAlreadyApprove(int pageIndex, String enterId, String fromName,
                                                   ResultSubscriber<CompanyAlreadyApproveFormBean> subscriber) {
        JSONObject params = new JSONObject();
        try {
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(20));
            // Empty or null fromName is omitted, so the server gets paging keys alone.
            if (!TextUtils.isEmpty(fromName)) {
                params.put("sFormname", fromName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        getNovate().call(getApi().getCompanyAllAlreadyApprove(enterId, body), subscriber);
    }

    // 获取可申请表单列表
    public static void getApplyAbleFormList(String enterId, ResultSubscriber<FormListBean> subscriber) {
        // Only the enterprise id is sent, as an API method argument; there is no request body.
        getNovate().call(getApi().getApplyAbleFormList(enterId), subscriber);
    }


    // 单个表单查看合作企业列表
    public static void getFormCooperationEnterprise(int nFormid, String sEnteridSource, ResultSubscriber<CooperateCompanyBean> subscriber) {
        JSONObject params = new JSONObject();
        try {
            // nFormid is put as a JSON number, not as a string like the paging fields elsewhere.
            params.put("nFormid", nFormid);
            params.put("sEnteridSource", sEnteridSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        getNovate().call(getApi().getFormCooperationEnterprise(body), subscriber);
    }


    // 审批同意 拒绝
    // sCheckresult true/false
    public static void agreeDeny(String enteridTarget, int nId, int sFormno, int nFormid, boolean sCheckresult, String sChecknuclear, ResultSubscriber<AgreeDenyBean> subscriber) {
        JSONObject params = new JSONObject();
        try {
            params.put("nId", nId);
            // sFormno is an int and goes out as a JSON number, as do nId and nFormid.
            params.put("sFormno", sFormno);
            params.put("nFormid", nFormid);
            // The decision is sent as a JSON boolean, not as a string.
            params.put("sCheckresult", sCheckresult);
            params.put("sChecknuclear", sChecknuclear);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        // enteridTarget is given to the API method alongside the body; it is not one of the JSON
        // fields.
        getNovate().call(getApi().agreeDeny(enteridTarget, body), subscriber);
    }

    // 获取跳转判断addTransferJudge (isBefore 仅在 cCheckType 为 "2" 时提交)
    public static void addTransferJudge(int nId, int sFormno, int nFormid, String cCheckType, boolean isBefore,
                                        String sChecknuclear, String enteridSource, String transferInfos,
                                        ResultSubscriber<AddTransferBean> subscriber) {
        JSONObject params = new JSONObject();
        try {
            params.put("nId", nId);
            params.put("sFormno", sFormno);
            params.put("nFormid", nFormid);
            params.put("cCheckType", cCheckType);
            // A null cCheckType throws NullPointerException here, which the JSONException catch
            // does not handle, so no request is sent. For cCheckType "1" the isBefore key is
            // simply absent.
            if (cCheckType.equals("2")) {
                params.put("isBefore", isBefore);
            }
            params.put("sChecknuclear", sChecknuclear);
            // transferInfos is stored as a plain string value; it is not parsed into nested JSON.
            params.put("transferInfos", transferInfos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        getNovate().call(getApi().addTransferJudge(enteridSource, body), subscriber);
    }

    // 审批页面文件上传
    public static void uploadAttachment(File file, String enterId, String tableName, String fieldName,
                                        ResultSubscriber<AttachmentUploadBean> subscriber) {
        // The file body comes from HttpHelper; this method checks neither that the file exists nor
        // its size.
        RequestBody fileBody = HttpHelper.getFileRequestBody(file);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("tableName", tableName)
                .addFormDataPart("fieldName", fieldName)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        getNovate().call(getApi().uploadAttachment(enterId, body), subscriber);
    }

    // 图片上传
    public static void uploadPicture(String path, String enterId, String tableName, String fieldName,
                                     ResultSubscriber<ImageUploadBean> subscriber) {
        // The File is built from the path without any check. Apart from the result type and API
        // method, the form matches uploadAttachment.
        File file = new File(path);
        RequestBody fileBody = HttpHelper.getFileRequestBody(file);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("tableName", tableName)
                .addFormDataPart("fieldName", fieldName)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        getNovate().call(getApi().uploadPicture(enterId, body), subscriber);
    }

    // 撤回申请
    public static void recall(String enterId, int applyId, ResultSubscriber<AgreeDenyBean> subscriber) {
        JSONObject params = new JSONObject();
        try {
            // applyId is the only body field; enterId travels separately through the API method.
            params.put("applyId", applyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        getNovate().call(getApi().recall(enterId, body), subscriber);
    }

    // 获取审批相关消息提醒
    public static void getNoReadCount(ResultSubscriber<FormNoreadBean> subscriber) {
        // No parameters are sent; the FormNoreadBean result carries the reminder data.
        getNovate().call(getApi().getNoReadCount(), subscriber);
    }

    // 事件记录上报
    public static void eventRecording(int eventId, String plateformType, boolean isTest, String operatorId,
                                      String operatorInfoType, ResultStringSubscriber subscriber) {
        JSONObject params = new JSONObject();
        try {
            params.put("EventId", eventId);
            params.put("PlateformType", plateformType);
            // Keys here start with capital letters, unlike the other request bodies, and IsTest is
            // sent as a JSON boolean.
            params.put("IsTest", isTest);
            params.put("OperatorId", operatorId);
            params.put("OperatorInfoType", operatorInfoType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(params);
        // The ResultStringSubscriber receives the response as a string rather than a parsed bean.
        getNovate().call(getApi().eventRecording(body), subscriber);
    }
}
