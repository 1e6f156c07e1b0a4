/*
 * Static request layer for the OA back end: each public method builds its parameters from its
 * arguments and the stored session token, picks an OAApi endpoint and starts the request.
 * Parameters go either as a query map or as a JSON body made by HttpHelper.getJsonRequestBody.
 * Most methods target the base URL from AppUrl.getBaseUrlOaSnail, and the rest take one from the
 * caller. Each base URL gets one Novate and one OAApi, cached in two static maps; the OAApi is
 * built from the cached Novate for the same URL, and clear() drops both. getFormTypes and
 * getFormsByType skip the caches, build their own Retrofit and block until the response arrives.
 */
package com.snail.http.api.server;

import android.text.TextUtils;

import com.snail.http.api.OAApi;
import com.snail.http.base.HttpHelper;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.http.client.ClientType;
import com.snail.http.client.OtherClient;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.oa.snail.bean.CardsBean;
import com.snail.jj.block.oa.snail.bean.FormKind;
import com.snail.jj.block.oa.snail.bean.FormMergeInfo;
import com.snail.jj.block.oa.snail.bean.FormType;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.tamic.novate.Novate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

/**
 * Holds only static state, so every caller shares the same two caches for the life of the process
 * or until clear() runs.
 */
public class OAService {

    //key:baseUrl   value:Novate
    private static Map<String, Novate> novateMap = new HashMap<>();
    //key:baseUrl   value:OAApi
    private static Map<String, OAApi> apiMap = new HashMap<>();

    /**
     * Empties both maps together, so the next call for any URL builds a new Novate first and then
     * a new OAApi from it.
     */
    public static void clear() {
        novateMap.clear();
        apiMap.clear();
    }

    /**
     * Asks ClientFactory for the CLIENT_OTHER client and casts it, so a factory that returns
     * another client type for that key makes every request fail with ClassCastException.
     */
    private static OtherClient getClient() {
        return (OtherClient) ClientFactory.getClient(ClientType.CLIENT_OTHER);
    }

    /**
     * Looks up by the exact URL string, so two spellings of one host (for example with and without
     * a trailing slash) get separate Novate instances. On a miss it points the shared OtherClient
     * at baseUrl, takes its Novate and stores it under that key.
     */
    private static Novate getNovate(String baseUrl) {
        Novate novate = novateMap.get(baseUrl);
        if (novate == null) {
            synchronized (OAService.class) {
                if (novate == null) {
                    // setBaseUrl has to run before getClient, because the Novate is taken from the
                    // client after it has been aimed at this URL.
                    novate = getClient().setBaseUrl(baseUrl).getClient();
                    novateMap.put(baseUrl, novate);
                }
            }
        }
        return novate;
    }

    /**
     * On a miss the OAApi proxy is created from getNovate(baseUrl), so the first getApi for a URL
     * also fills the Novate cache for that URL.
     */
    private static OAApi getApi(String baseUrl) {
        OAApi api = apiMap.get(baseUrl);
        if (api == null) {
            synchronized (OAService.class) {
                if (api == null) {
                    api = getNovate(baseUrl).create(OAApi.class);
                    apiMap.put(baseUrl, api);
                }
            }
        }
        return api;
    }

    /**
     * 扫码签到
     * @param qrCode
     * @param subscriber
     */
    public static void trainSignIn(String qrCode, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", SpUserUtils.getInstance().getToken());
            jsonObject.put("QRCode", qrCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        // The request is wrapped with schedulersIo and subscribed directly, unlike most methods
        // further down, which pass the observable and subscriber to novate.call.
        Observable observable = getNovate(baseUrl).schedulersIo(getApi(baseUrl).trainSignIn(requestBody));
        observable.subscribe(subscriber);
    }

    /**
     * 获取下一步正在审批的表单
     *
     * @param subscriber
     */
    public static void getFormContinue(ResultStringSubscriber subscriber) {
        String token = SpUserUtils.getInstance().getToken();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", token);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        Observable observable = getNovate(baseUrl).schedulersIo(getApi(baseUrl).getFormContinue(params));
        observable.subscribe(subscriber);
    }

    /**
     * 获取过渡期待审批审批已审批数量
     *
     * @param subscriber
     */
    public static void getOaMergeInfo(ResultSubscriber<FormMergeInfo> subscriber) {
        String token = SpUserUtils.getInstance().getToken();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("mobile", AccountUtils.getUserPhoneNum());
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        Observable observable = getNovate(baseUrl).schedulersIo(getApi(baseUrl).getOaMergeInfo(params));
        observable.subscribe(subscriber);
    }

    /**
     * 获取过渡期列表信息
     *
     * @param searchKey  搜索关键字
     * @param pageSize   每页大小
     * @param type       1、4 申请，2、5 已审批，其他 待审批
     * @param language   语言
     * @param subscriber 回调
     */
    public static void getMergeForms(int type, String searchKey, int pageSize, String language, ResultStringSubscriber subscriber) {
        String token = SpUserUtils.getInstance().getToken();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("pageIndex", 1);
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(searchKey)) {
            params.put("searchKey", searchKey);
        }
        params.put("language", language);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        OAApi api = getApi(baseUrl);
        Observable<ResponseBody> observable;
        switch (type) {
            case 1://申请全部
            case 4:
                observable = api.getMergeFormsMine(params);
                break;
            case 2://审批已审批
                observable = api.getMergeFormsApproved(params);
                break;
            case 3:
                observable = api.getMergeFormsPending(params);
                break;
            case 5:
                observable = api.getMergeFormsApproved(params);
                break;
            default://待审批
                observable = api.getMergeFormsPending(params);
                break;
        }
        getNovate(baseUrl).schedulersIo(observable).subscribe(subscriber);
    }

    /**
     * 获取对应公司下面的表单
     *
     * @param baseUrl
     * @param subscriber
     */
    public static void getFormsByEntId(String baseUrl, int type, int pageIndex, int pageSize, String searchKey, String language, boolean useCall, ResultStringSubscriber subscriber) {
        String token = SpUserUtils.getInstance().getToken();
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(searchKey)) {
            params.put("searchKey", searchKey);
        }
        params.put("uid", token);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("language", language);
        Novate novate = getNovate(baseUrl);
        OAApi api = getApi(baseUrl);
        Observable observable;
        switch (type) {
            case 2:
                observable = api.getFormsByEntIdApproved(params);
                break;
            case 1:
                observable = api.getFormsByEntIdMine(params);
                break;
            default:
                observable = api.getFormsByEntIdPending(params);
                break;
        }
        if (useCall) {
            novate.call(observable, subscriber);
        } else {
            novate.schedulersIo(observable).subscribe(subscriber);
        }
    }

    /**
     * 转达
     *
     * @param baseUrl
     * @param formKind
     * @param formNo
     * @param formApproveId
     * @param transferEmployee
     * @param reason
     * @param assigner
     * @param subscriber
     */
    public static void formTurn(String baseUrl, String formKind, String formNo, String formApproveId,
                                String transferEmployee, String reason, String assigner, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FormKind", formKind);
            jsonObject.put("FormNo", formNo);
            jsonObject.put("FormApproveId", formApproveId);
            jsonObject.put("TransferEmployee", transferEmployee);
            jsonObject.put("Reason", reason);
            jsonObject.put("Assigher", assigner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate(baseUrl).call(getApi(baseUrl).formTurn(requestBody), subscriber);
    }

    /**
     * 加签
     *
     * @param baseUrl
     * @param formKind
     * @param formNo
     * @param formApproveId
     * @param addEmployee
     * @param addType
     * @param reason
     * @param assigner
     * @param subscriber
     */
    public static void formAdd(String baseUrl, String formKind, String formNo, String formApproveId,
                               String addEmployee, String addType, String reason, String assigner, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FormKind", formKind);
            jsonObject.put("FormNo", formNo);
            jsonObject.put("FormApproveId", formApproveId);
            jsonObject.put("AddEmployee", addEmployee);
            jsonObject.put("AddType", addType);
            jsonObject.put("Reason", reason);
            jsonObject.put("Assigher", assigner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate(baseUrl).call(getApi(baseUrl).formAdd(requestBody), subscriber);
    }

    /**
     * 打回
     *
     * @param baseUrl
     * @param formKind
     * @param formNo
     * @param formApproveId
     * @param toFormApproveId
     * @param reason
     * @param assigner
     * @param subscriber
     */
    public static void formBack(String baseUrl, String formKind, String formNo, String formApproveId,
                                String toFormApproveId, String reason, String assigner, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FormKind", formKind);
            jsonObject.put("FormNo", formNo);
            jsonObject.put("FormApproveId", formApproveId);
            jsonObject.put("ToFormApproveId", toFormApproveId);
            jsonObject.put("Reason", reason);
            jsonObject.put("Assigher", assigner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate(baseUrl).call(getApi(baseUrl).formBack(requestBody), subscriber);
    }

    /**
     * 退回
     *
     * @param baseUrl
     * @param formKind
     * @param formNo
     * @param applyer
     * @param subscriber
     */
    public static void formReturn(String baseUrl, String formKind, String formNo, String applyer, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FormKind", formKind);
            jsonObject.put("FormNo", formNo);
            jsonObject.put("Applyer", applyer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate(baseUrl).call(getApi(baseUrl).formReturn(requestBody), subscriber);
    }

    /**
     * 审批表单
     *
     * @param baseUrl
     * @param formKind
     * @param formNo
     * @param formApproveId
     * @param approver
     * @param approveContent
     * @param isError
     * @param approveValue
     * @param formData
     * @param subscriber
     */
    public static void formSubmit(String baseUrl, String formKind, String formNo, String formApproveId, String approver,
                                  String approveContent, String isError, String approveValue, String formData, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FormKind", formKind);
            jsonObject.put("FormNo", formNo);
            jsonObject.put("FormApproveId", formApproveId);
            jsonObject.put("Approver", approver);
            jsonObject.put("ApproveContent", approveContent);
            if (!TextUtils.isEmpty(isError)) {
                jsonObject.put("isError", isError);
            }
            jsonObject.put("ApproveValue", approveValue);
            jsonObject.put("FormData", formData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate(baseUrl).call(getApi(baseUrl).formSubmit(requestBody), subscriber);
    }

    /**
     * 获取打回节点名称和节点ID
     *
     * @param formApproveId
     * @param formKind
     * @param formNo
     * @param language
     * @param subscriber
     */
    public static void getFormBackSteps(String formApproveId, String formKind, String formNo, String language, ResultStringSubscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("formApproveId", formApproveId);
        params.put("FormKind", formKind);
        params.put("FormNo", formNo);
        params.put("language", language);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).getFormBackSteps(params), subscriber);
    }

    /**
     * 是否允许在审批节点前面加签
     *
     * @param approveId
     * @param subscriber
     */
    public static void allowAddFormBefore(String approveId, String formKind, String FormNo, String uid, ResultStringSubscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("approveId", approveId);
        params.put("formKind", formKind);
        params.put("formNo", FormNo);
        params.put("uid", uid);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).allowAddFormBefore(params), subscriber);
    }

    /**
     * 根据登录用户id获取guid
     *
     * @param uid
     * @param subscriber
     */
    public static void getGuid(String uid, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).getGuid(requestBody), subscriber);
    }

    /**
     * 获取常用表单
     *
     * @param language
     * @param subscriber
     */
    public static void getCommonForms(String baseUrl, String language, ResultSubscriber<List<FormKind>> subscriber) {
        getNovate(baseUrl).call(getApi(baseUrl).getCommonForms(language), subscriber);
    }

    /**
     * 获取表单类型
     *
     * @param language
     */
    public static List<FormType> getFormTypes(String baseUrl, String entId, String language) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        return retrofit.create(OAApi.class).getFormTypes(entId, language).execute().body();
    }

    /**
     * 按类型获取表单
     *
     * @param entId
     * @param language
     * @return
     * @throws IOException
     */
    public static List<FormKind> getFormsByType(String baseUrl, String entId, String language) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        return retrofit.create(OAApi.class).getFormsByType(entId, "", language).execute().body();
    }

    /**
     * 验证表单是否允许申请
     *
     * @param baseUrl
     * @param formKind
     * @param formNo
     * @param subscriber
     */
    public static void validateFormApply(String baseUrl, String formKind, String formNo, ResultStringSubscriber subscriber) {
        getNovate(baseUrl).call(getApi(baseUrl).validateFormApply(formKind, formNo), subscriber);
    }

    /**
     * 获取通知公告列表
     *
     * @param pageIndex
     * @param pageSize
     * @param subscriber
     */
    public static void getNoticeList(int pageIndex, int pageSize, ResultStringSubscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).getNoticeList(params), subscriber);
    }

    /**
     * 订餐提醒（获取用户设置）
     *
     * @param subscriber
     */
    public static void getCanteenRemind(ResultStringSubscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", SpUserUtils.getInstance().getToken());
        params.put("IdType", "MobileOA");
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).getCanteenRemind(params), subscriber);
    }

    /**
     * 订餐提醒（设置用户设置）
     *
     * @param flag
     * @param subscriber
     */
    public static void submitCanteenRemind(String flag, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Uid", SpUserUtils.getInstance().getToken());
            jsonObject.put("Flag", flag);
            jsonObject.put("IdType", "MobileOA");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).submitCanteenRemind(requestBody), subscriber);
    }

    /**
     * 获取对应地址的餐厅数据
     *
     * @param location
     * @param subscriber
     */
    public static void getCanteenData(String location, ResultStringSubscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", SpUserUtils.getInstance().getToken());
        params.put("location", location);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).getCanteenData(params), subscriber);
    }

    /**
     * 订餐
     *
     * @param MenuId
     * @param IsPackage
     * @param MealType
     * @param Location
     * @param Dates
     * @param Count
     * @param subscriber
     */
    public static void submitCanteen(String MenuId, boolean IsPackage, int MealType, String Location, ArrayList<String> Dates, int Count, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Uid", SpUserUtils.getInstance().getToken());
            jsonObject.put("MenuId", MenuId);
            jsonObject.put("IsPackage", IsPackage);
            jsonObject.put("MealType", MealType);
            jsonObject.put("Location", Location);
            jsonObject.put("Dates", new JSONArray(Dates));
            jsonObject.put("Count", Count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).submitCanteen(requestBody), subscriber);
    }

    /**
     * 取消订餐
     *
     * @param id
     * @param subscriber
     */
    public static void cancelCanteen(String id, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Uid", SpUserUtils.getInstance().getToken());
            jsonObject.put("OrderId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).cancelCanteen(requestBody), subscriber);
    }

    /**
     * 获取考勤信息
     *
     * @param from
     * @param to
     * @param subscriber
     */
    public static void getAttendances(String from, String to, ResultStringSubscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", SpUserUtils.getInstance().getToken());
        params.put("from", from);
        params.put("to", to);
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).getAttendances(params), subscriber);
    }

    /**
     * 请求电子名片信息
     *
     * @param subscriber
     */
    public static void getCards(ResultSubscriber<CardsBean> subscriber) {
        String uid = SpUserUtils.getInstance().getToken();
        String baseUrl = AppUrl.getBaseUrlOaSnail();
        getNovate(baseUrl).call(getApi(baseUrl).getCards(uid), subscriber);
    }

    /**
     * 申请表单
     *
     * @param baseUrl
     * @param formKind
     * @param formData
     * @param formNo
     * @param subscriber
     */
    public static void getFormApply(String baseUrl, String formKind, String formData, int formNo, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FormKind", formKind);
            jsonObject.put("FormNo", formNo);
            jsonObject.put("Applyer", SpUserUtils.getInstance().getToken());
            jsonObject.put("FormData", formData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate(baseUrl).call(getApi(baseUrl).getFormApply(requestBody), subscriber);
    }
}
