/*
 * Wraps the forum endpoints. Each public method builds a parameter map whose module entry selects
 * the forum action, adds the current user token as mobileuid, and hands the resulting BBSApi
 * observable to Novate.call with the caller's ResultSubscriber. Reads go through getBBS with the
 * map alone; posting, replying and reporting go through postBBS with the same kind of map plus a
 * JSON RequestBody. The Novate client and the BBSApi built from it are cached in static fields,
 * created lazily against AppUrl.getHostBbs(), and dropped together by clear().
 */
package com.snail.http.api.server;

import com.google.gson.Gson;
import com.snail.http.api.BBSApi;
import com.snail.http.base.HttpHelper;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.http.client.ClientType;
import com.snail.http.client.OtherClient;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.snailbar.bean.BarAgreeResult;
import com.snail.jj.block.snailbar.bean.BarDetailItem;
import com.snail.jj.block.snailbar.bean.BarListMsg;
import com.snail.jj.block.snailbar.bean.BarMsg;
import com.snail.jj.block.snailbar.bean.BarPostTypeBean;
import com.snail.jj.block.snailbar.bean.BarRecommendItem;
import com.snail.jj.block.snailbar.bean.BarSubjectBean;
import com.snail.jj.block.snailbar.bean.BarSubjectResult;
import com.snail.jj.utils.SpUserUtils;
import com.tamic.novate.Novate;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSService {
    /**
     * Lazily built client bound to the forum host; null until the first request and again after
     * clear().
     */
    private static Novate novate;
    /**
     * Proxy created from novate, so it belongs to whichever client was cached when it was built.
     */
    private static BBSApi bbsApi;

    /**
     * Nulls both fields so the next request rebuilds the client and the proxy, reading
     * AppUrl.getHostBbs() again. Clearing only novate would leave bbsApi bound to the old client.
     */
    public static void clear() {
        novate = null;
        bbsApi = null;
    }

    private static OtherClient getClient() {
        return (OtherClient) ClientFactory.getClient(ClientType.CLIENT_OTHER);
    }

    /**
     * Double-checked lazy init. The outer check skips locking once the client exists, and the
     * inner check stops two threads that both saw null from building two clients.
     */
    private static Novate getNovate() {
        if (novate == null) {
            synchronized (BBSService.class) {
                if (novate == null) {
                    novate = getClient().setBaseUrl(AppUrl.getHostBbs()).getClient();
                }
            }
        }
        return novate;
    }

    /**
     * Builds the proxy through getNovate(), so asking for the API first also creates the client;
     * both getters lock on BBSService.class.
     */
    private static BBSApi getBbsApi() {
        if (bbsApi == null) {
            synchronized (BBSService.class) {
                if (bbsApi == null) {
                    bbsApi = getNovate().create(BBSApi.class);
                }
            }
        }
        return bbsApi;
    }

    public static void getCanteenData(ResultSubscriber<BarMsg> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "forumindex");
        // The token is read from SpUserUtils on every call, so each request carries the token
        // current at that moment rather than a copy cached here.
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        getNovate().call(getBbsApi().getBBS(paramsMap), resultSubscriber);
    }


    public static void getBarList(String fid, int page, String appversion, ResultSubscriber<BarListMsg> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "forumdisplay");
        paramsMap.put("fid", fid);
        paramsMap.put("page", page);
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        paramsMap.put("appversion", appversion);
        getNovate().call(getBbsApi().getBBS(paramsMap), resultSubscriber);
    }

    public static void getBarDetail(String tid, int page, String appversion, ResultSubscriber<BarDetailItem> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "viewthread");
        paramsMap.put("tid", tid);
        paramsMap.put("page", page);
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        paramsMap.put("appversion", appversion);
        getNovate().call(getBbsApi().getBBS(paramsMap), resultSubscriber);
    }

    /**
     * Same viewthread request as getBarDetail, with one extra authorid entry.
     */
    public static void getBarDetailSelf(String tid, int page, String authorId, String appversion, ResultSubscriber<BarDetailItem> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "viewthread");
        paramsMap.put("tid", tid);
        paramsMap.put("page", page);
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        paramsMap.put("authorid", authorId);
        paramsMap.put("appversion", appversion);
        getNovate().call(getBbsApi().getBBS(paramsMap), resultSubscriber);
    }

    public static void postNewSubject(String fid, BarSubjectBean barSubjectBean, ResultSubscriber<BarSubjectResult> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "newthread");
        paramsMap.put("fid", fid);
        // topicsubmit=yes goes in the query map, while the post's content goes in the JSON body.
        paramsMap.put("topicsubmit", "yes");
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module", "threadrecommend");
            jsonObject.put("typeid", barSubjectBean.typeid);
            jsonObject.put("subject", barSubjectBean.subject);
            // message is serialised by Gson to a JSON string and stored as a string value, so the
            // body nests it as escaped text, not as a JSON object.
            jsonObject.put("message", new Gson().toJson(barSubjectBean.message));
        } catch (JSONException e) {
            // A failing put is only logged. The fields added before it stay in the object, and the
            // request is still sent.
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getBbsApi().postBBS(paramsMap, requestBody), resultSubscriber);
    }

    /**
     * Reply counterpart of postNewSubject. The query adds tid and replysubmit=yes, and the body
     * carries typeid, replypid and the Gson-encoded message.
     */
    public static void replySubject(String fid, String tid, BarSubjectBean barSubjectBean, ResultSubscriber<BarSubjectResult> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "sendreply");
        paramsMap.put("fid", fid);
        paramsMap.put("tid", tid);
        paramsMap.put("replysubmit", "yes");
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("typeid", barSubjectBean.typeid);
            jsonObject.put("replypid", barSubjectBean.replypid);
            jsonObject.put("message", new Gson().toJson(barSubjectBean.message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getBbsApi().postBBS(paramsMap, requestBody), resultSubscriber);
    }

    /**
     * Topic like: module threadrecommend with action recommend and do add. getFloorAgree differs
     * only in using action postreview and do support.
     */
    public static void getSubjectAgree(String tid, String pid, ResultSubscriber<BarAgreeResult> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "threadrecommend");
        paramsMap.put("action", "recommend");
        paramsMap.put("do", "add");
        paramsMap.put("tid", tid);
        paramsMap.put("pid", pid);
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        getNovate().call(getBbsApi().getBBS(paramsMap), resultSubscriber);
    }

    public static void getFloorAgree(String tid, String pid, ResultSubscriber<BarAgreeResult> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "threadrecommend");
        paramsMap.put("action", "postreview");
        paramsMap.put("do", "support");
        paramsMap.put("tid", tid);
        paramsMap.put("pid", pid);
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        getNovate().call(getBbsApi().getBBS(paramsMap), resultSubscriber);
    }

    /**
     * Report request: the ids go in the query map, and the free-text message alone goes in the
     * JSON body.
     */
    public static void postReport(String tid, String pid, String fid, String message, ResultSubscriber<BarAgreeResult> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "threadreport");
        paramsMap.put("fid", fid);
        paramsMap.put("tid", tid);
        paramsMap.put("pid", pid);
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getBbsApi().postBBS(paramsMap, requestBody), resultSubscriber);
    }

    /**
     * Paged listing of the recommendthreadlist module; unlike the forum listing it takes no fid.
     */
    public static void getRecommendList(int page, String appversion, ResultSubscriber<BarRecommendItem> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "recommendthreadlist");
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        paramsMap.put("page", page);
        paramsMap.put("appversion", appversion);
        getNovate().call(getBbsApi().getBBS(paramsMap), resultSubscriber);
    }

    /**
     * Requests the gettypes module for forum fid, using the map alone with no body.
     */
    public static void getFidTypes(String fid, ResultSubscriber<BarPostTypeBean> resultSubscriber) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("module", "gettypes");
        paramsMap.put("fid", fid);
        paramsMap.put("mobileuid", SpUserUtils.getInstance().getToken());
        getNovate().call(getBbsApi().getBBS(paramsMap), resultSubscriber);
    }
}
