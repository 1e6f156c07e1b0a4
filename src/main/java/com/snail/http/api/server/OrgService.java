/*
 * Sends the app's organization-server requests through static methods that need no instance. Most
 * methods build a form map or a JSON body from their arguments and stored account data, then pass
 * the matching OrgApi call and the caller's subscriber to one shared Novate client taken from
 * ClientFactory. The three enterprise organization downloads work differently: each builds a new
 * Retrofit client, runs the request on the calling thread and returns the raw response stream.
 * clear() drops the cached client and API proxy, so the next call builds both again from
 * ClientFactory.
 */
package com.snail.http.api.server;

import android.text.TextUtils;

import com.snail.http.api.OrgApi;
import com.snail.http.base.HttpHelper;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.http.client.ClientType;
import com.snail.http.client.OrgClient;
import com.snail.jj.base.AppUrl;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.CallDetailBean;
import com.snail.jj.net.product.bean.InvitationCheckBean;
import com.snail.jj.net.product.bean.InvitationCodeInfoBean;
import com.snail.jj.net.product.bean.MsgSaveDays;
import com.snail.jj.net.product.bean.OrganUserBean;
import com.snail.jj.net.product.bean.PrivacyInfoBean;
import com.snail.jj.net.product.bean.SerCodeEnBean;
import com.snail.jj.net.product.bean.VoiceNotifyBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.tamic.novate.BaseHeaderInterceptor;
import com.tamic.novate.Novate;
import com.tamic.novate.util.Utils;

import java.io.IOException;
import java.io.InputStream;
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

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OrgService {
    /**
     * Shared Novate client, created on first use by getNovate and reset to null by clear().
     */
    private static Novate novate;
    /**
     * OrgApi proxy created from novate; clear() resets it together with novate so the proxy is
     * never left bound to a dropped client.
     */
    private static OrgApi api;

    /**
     * After this, the next getNovate/getApi call asks ClientFactory for the org client again
     * instead of reusing the old one.
     */
    public static void clear() {
        novate = null;
        api = null;
    }

    private static OrgClient getOrgClient() {
        return (OrgClient) ClientFactory.getClient(ClientType.CLIENT_ORG);
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the client exists, and the
     * inner test stops two threads that both saw null from each building a client.
     */
    private static Novate getNovate() {
        if (null == novate) {
            synchronized (OrgService.class) {
                if (null == novate) {
                    novate = getOrgClient().getClient();
                }
            }
        }
        return novate;
    }

    /**
     * Calls getNovate first, so a getApi call also creates the client if it does not exist yet.
     */
    private static OrgApi getApi() {
        if (null == api) {
            synchronized (OrgService.class) {
                if (null == api) {
                    api = getNovate().create(OrgApi.class);
                }
            }
        }
        return api;
    }

    /**
     * Builds a new OkHttp/Retrofit stack on every call, so the token is read at request time. When
     * no token is stored, the request goes out without a token header rather than with an empty
     * one. BASIC logging records only request and response lines, and Gson handles any converted
     * bodies.
     */
    private static Retrofit getOrgRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        String token = SpUserUtils.getInstance().getToken();
        if(!TextUtils.isEmpty(token)) {
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            BaseHeaderInterceptor interceptor = new BaseHeaderInterceptor(Utils.checkNotNull(header, "header == null"));
            builder.addInterceptor(interceptor);
        }
        HttpLoggingInterceptor httpInterceptor = new HttpLoggingInterceptor();
        httpInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(httpInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppUrl.getBaseUrlOrg())
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();

        return retrofit;
    }

    /**
     * accountType is derived from the stored email, for example a non-empty email gives "2" and an
     * empty one gives "1"; both mobileNo and email are always sent.
     */
    public static void getOrganizeUser(ResultSubscriber<OrganUserBean> resultSubscriber) {
        Map<String, String> param = new HashMap<>(2);
        String phone = AccountUtils.getUserPhoneNum().toString().trim();
        String email = AccountUtils.getUserEmail();
        param.put("mobileNo", phone);
        param.put("email", email);
        param.put("accountType", !TextUtils.isEmpty(email) ? "2" : "1");

        String time = SpUserUtils.getInstance().getOrgOperateTime();
        // The stored org operate time is added only when present, so a first request carries no
        // "time" key.
        if (!TextUtils.isEmpty(time)) {
            param.put("time", time);
        }
        // Novate.call runs the request and reports the result or the failure to resultSubscriber.
        getNovate().call(getApi().getOrganizeUser(param),
                resultSubscriber);
    }

    /**
     * Blocking call: execute() runs on the caller's thread, so callers must stay off the Android
     * main thread. Retrofit returns a null body for non-2xx responses, so a 500 response becomes
     * IOException("HTTP 500"). The returned stream is still open, and the caller must read and
     * close it.
     */
    public static InputStream getEntOrgFull(Map<String, String> param) throws IOException {
        Retrofit retrofit = getOrgRetrofit();
        OrgApi orgApi = retrofit.create(OrgApi.class);
        Call<ResponseBody> resp = orgApi.getEntOrgFull(param);
        Response<ResponseBody> response = resp.execute();
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("HTTP " + response.code());
        }
        return body.byteStream();
    }

    /**
     * Same blocking, stream-returning flow as getEntOrgFull, but for the incremental organization
     * endpoint. The caller supplies the whole parameter map.
     */
    public static InputStream getEntOrgIncrement(Map<String, String> param) throws IOException {
        Retrofit retrofit = getOrgRetrofit();
        OrgApi orgApi = retrofit.create(OrgApi.class);
        Call<ResponseBody> resp = orgApi.getEntOrgIncrement(param);
        Response<ResponseBody> response = resp.execute();
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("HTTP " + response.code());
        }
        return body.byteStream();
    }

    /**
     * Same blocking flow again, for the friend endpoint; a null body is reported with the HTTP
     * status code.
     */
    public static InputStream getEntOrgFriend(Map<String, String> param) throws IOException {
        Retrofit retrofit = getOrgRetrofit();
        OrgApi orgApi = retrofit.create(OrgApi.class);
        Call<ResponseBody> resp = orgApi.getEntOrgFriend(param);
        Response<ResponseBody> response = resp.execute();
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("HTTP " + response.code());
        }
        return body.byteStream();
    }

    /**
     * Sends the log content and sender as form parameters through the shared client.
     */
    public static void postLog(String content, String sender, ResultSubscriber<BaseResultBean> resultSubscriber) {
        Map<String, String> param = new HashMap<>(2);
        param.put("content", content);
        param.put("sender",sender);
        getNovate().call(getApi().postLog(param), resultSubscriber);
    }

    /**
     * userData is always sent as an empty string; only mobileNo comes from the caller.
     */
    public static void voiceNotify(String mobileNo, ResultSubscriber<VoiceNotifyBean> resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNo", mobileNo);
            jsonObject.put("userData", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().voiceNotify(requestBody), resultSubscriber);
    }

    public static void getCallDetail(String callId, ResultSubscriber<CallDetailBean> resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callId", callId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().getCallDetail(requestBody), resultSubscriber);
    }

    /**
     * privacyType mirrors the locally stored privacy flag ("1" when set, "0" otherwise), so that
     * flag must be saved before this call. The caller's array is sent unchanged as entPrivacy.
     */
    public static void setPrivacy(JSONArray array, ResultSubscriber<BaseResultBean> resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            jsonObject.put("privacyType", SpUserUtils.getInstance().getPrivacy() ? "1" : "0");
            jsonObject.put("entPrivacy", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().setPrivacy(requestBody), resultSubscriber);
    }

    /**
     * Asks for privacy settings for the current account name only.
     */
    public static void getPrivacy(ResultSubscriber<PrivacyInfoBean> resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().getPrivacy(requestBody), resultSubscriber);
    }

    /**
     * Sends the caller's codeVersion as the only field in the JSON body.
     */
    public static void getSerInfoMsg(String codeVersion, ResultSubscriber<SerCodeEnBean> resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("codeVersion", codeVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().getSerInfoMsg(requestBody), resultSubscriber);
    }

    /**
     * Subscribes the caller directly to the IO-scheduled observable instead of going through
     * Novate.call.
     */
    public static void getMsgSaveDays(ResultSubscriber<MsgSaveDays> resultSubscriber) {
        getNovate().schedulersIo(getApi().getMsgSaveDays()).subscribe(resultSubscriber);
    }

    /**
     * The keywords argument is sent under the key "keyWord"; logFrom stays a JSON number.
     */
    public static void addCommonLog(int logFrom, String keywords, String content, String createBy, ResultStringSubscriber resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logFrom", logFrom);
            jsonObject.put("keyWord", keywords);
            jsonObject.put("content", content);
            jsonObject.put("createBy", createBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().addCommonLog(requestBody), resultSubscriber);
    }

    /**
     * 获取到个人的邀请码
     *
     * @param resultSubscriber
     */
    public static void getInvitationCode(ResultSubscriber<InvitationCodeInfoBean> resultSubscriber) {
        // Passes the account name straight to the API method instead of building a body.
        String accountName = AccountUtils.getAccountName();
        getNovate().call(getApi().getInvitationCode(accountName), resultSubscriber);
    }

    /**
     * 校验输入的邀请码
     *
     * @param invitationCode
     * @param resultSubscriber
     */
    public static void checkInvitation(String invitationCode, ResultSubscriber<InvitationCheckBean> resultSubscriber) {
        getNovate().call(getApi().checkInvitation(invitationCode), resultSubscriber);
    }

    public static void setSecurityMobile(String mobileNo, String securityMobile, String validation, String verifyType, ResultSubscriber<BaseResultBean> resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNo", mobileNo);
            jsonObject.put("securityMobile", securityMobile);
            jsonObject.put("validation", validation);
            jsonObject.put("verifyType", verifyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().setSecurityMobile(requestBody), resultSubscriber);
    }

    /**
     * Like getMsgSaveDays, this subscribes directly to the IO-scheduled observable and delivers
     * the response as a string.
     */
    public static void getMeetingSdk(ResultStringSubscriber resultSubscriber) {
        getNovate().schedulersIo(getApi().getMeetingSdk()).subscribe(resultSubscriber);
    }

    public static void saveAppointment(String roomKey, String subject, String meetingType, String beginTime, List<String> members, ResultSubscriber<BaseResultBean> resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            // roomKey is left out of the body when empty; the other fields are always written.
            if(!TextUtils.isEmpty(roomKey)){
                jsonObject.put("roomKey", roomKey);
            }
            jsonObject.put("subject", subject);
            jsonObject.put("meetingType", meetingType);
            jsonObject.put("beginTime", beginTime);
            // members is wrapped in a JSONArray so the list is sent as a JSON array, not as a
            // string.
            jsonObject.put("members", new JSONArray(members));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().saveAppointment(requestBody), resultSubscriber);
    }

    /**
     * Sends only the roomKey of the appointment to cancel.
     */
    public static void cancelAppointment(String roomKey, ResultSubscriber<BaseResultBean> resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomKey", roomKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().cancelAppointment(requestBody), resultSubscriber);
    }

    /**
     * Hands the scanned code straight to the API method.
     */
    public static void scanLogin(String code, ResultSubscriber<BaseResultBean> resultSubscriber){
        getNovate().call(getApi().scanLogin(code), resultSubscriber);
    }
}
