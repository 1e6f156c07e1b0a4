/*
 * Builds JSON requests for the enterprise, theme, app-list, app-frequency and log-upload endpoints
 * of the MgrApi interface, and passes each one to a Novate instance through call together with the
 * caller's subscriber. One Novate and the MgrApi proxy it creates are cached in static fields.
 * Both are built lazily from the CLIENT_MGR client of ClientFactory under the MgrService class
 * lock, and clear resets both so the next request rebuilds them. Most bodies carry the account
 * name from AccountUtils as userId or creater, while getAllApp and getAppFrequency send no body at
 * all.
 */
package com.snail.http.api.server;

import com.snail.http.api.MgrApi;
import com.snail.http.base.BaseResponse;
import com.snail.http.base.HttpHelper;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.http.client.ClientType;
import com.snail.http.client.MgrClient;
import com.snail.jj.block.personal.ui.bean.ThemeInfoBean;
import com.snail.jj.net.product.bean.AllAppBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.ComCreateBean;
import com.snail.jj.net.product.bean.EnterAppBean;
import com.snail.jj.net.product.bean.EnterThemeBean;
import com.snail.jj.net.product.bean.GetAppFrequencyBean;
import com.snail.jj.net.product.bean.InviteJoinEnterpriseBean;
import com.snail.jj.net.product.bean.InviteUser;
import com.snail.jj.net.product.bean.SaveAppFrequencyBean;
import com.snail.jj.utils.AccountUtils;
import com.tamic.novate.Novate;

import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgrService {

    /**
     * Holds the cached Novate for CLIENT_MGR and the MgrApi proxy created from it; both are null
     * until first use and again after clear.
     */
    private static Novate novate;
    private static MgrApi api;


    /**
     * Resets both caches, so the next getNovate or getApi call fetches a client from ClientFactory
     * again.
     */
    public static void clear(){
        novate = null;
        api = null;
    }

    private static MgrClient getMgrClient(){
        return (MgrClient) ClientFactory.getClient(ClientType.CLIENT_MGR);
    }

    /**
     * Checks the field once without the lock and again under the MgrService.class monitor, so that
     * concurrent first callers create a single Novate.
     */
    private static Novate getNovate() {
        if (novate == null){
            synchronized (MgrService.class){
                if (novate == null) {
                    novate = getMgrClient().getClient();
                }
            }
        }
        return novate;
    }

    private static MgrApi getApi() {
        if (api == null){
            synchronized (MgrService.class){
                if (api == null) {
                    // getNovate runs inside the same reentrant monitor, so the nested lock does
                    // not block.
                    api = getNovate().create(MgrApi.class);
                }
            }
        }
        return api;
    }


    /**
     * 获取主题
     */
    public static void getTheme(ResultSubscriber<ThemeInfoBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            // userId is the only key here; getEnterTheme sends the same single key to its own
            // endpoint.
            jsonObject.put("userId", AccountUtils.getAccountName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().getTheme(body), subscriber);
    }

    /**
     * 设置主题
     *
     * @param entId 企业Id
     */
    public static void setTheme(String entId, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            // entId names the enterprise whose theme is chosen. setEnterTheme sends the same two
            // keys to a different endpoint, with a BaseResponse subscriber.
            jsonObject.put("entId", entId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().setTheme(body), subscriber);
    }

    /**
     * 上传log信息到服务器
     *
     * @param viewUrl  日志url
     * @param info  设备信息
     * @param version  客户端版本号
     */
    public static void uploadLogUrl(String viewUrl, String info, String version, ResultStringSubscriber subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            // Sends viewUrl, info and version unchanged under viewURL, deviceInfo and
            // clientVersion.
            jsonObject.put("viewURL", viewUrl);
            jsonObject.put("deviceInfo", info);
            jsonObject.put("clientVersion", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().uploadLogUrl(body), subscriber);
    }

    /**
     * 创建企业
     *
     * @param entName  企业名称
     * @param users    成员列表
     */
    public static void createCom(String entName, JSONArray users, ResultSubscriber<ComCreateBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entName", entName);
            // The creator is always the current account name, and users is inserted as the
            // caller's JSONArray object.
            jsonObject.put("creater", AccountUtils.getAccountName());
            jsonObject.put("users", users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().createCom(body), subscriber);
    }

    /**
     * 获取所有应用
     *
     */
    public static void getAllApp( ResultSubscriber<AllAppBean> subscriber) {
        // Sends no body, since MgrApi.getAllApp takes no arguments.
        getNovate().call(getApi().getAllApp(), subscriber);
    }

    /**
     * 获取公司应用
     *
     * @param corId   公司ID
     */
    public static void getEnterApp(String corId, ResultSubscriber<EnterAppBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends only entId; no account name is added.
            jsonObject.put("entId", corId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().getEnterApp(body), subscriber);
    }

    /**
     * 保存应用使用频率
     *
     */
    public static void saveAppFrequency(String appStr, ResultSubscriber<SaveAppFrequencyBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Puts appStr as a single string value, not as parsed JSON. For example, appStr
            // "[1,2]" is sent as "record":"[1,2]".
            jsonObject.put("record", appStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().saveAppFrequency(body), subscriber);
    }

    /**
     * 获取应用使用频率
     *
     */
    public static void getAppFrequency(ResultSubscriber<GetAppFrequencyBean> subscriber) {
        getNovate().call(getApi().getAppFrequency(), subscriber);
    }


    /**
     * 企业邀请成员
     *
     * @param entId   企业ID
     * @param deptId  部门ID
     * @param lists   成员信息
     */
    public static void inviteJoinEnterprise(String entId, String deptId, List<InviteUser> lists, ResultSubscriber<InviteJoinEnterpriseBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entId", entId);
            jsonObject.put("userId", AccountUtils.getAccountName());
            jsonObject.put("deptId", deptId);

            JSONArray sEmpArrays = new JSONArray();

            // Turns each InviteUser into one object with sname and smobile, so two users give a
            // users array of two entries. An empty list sends an empty array, and a null list
            // throws NullPointerException, which is not caught here.
            for(InviteUser user : lists){
                JSONObject sempJTemp = new JSONObject();
                sempJTemp.put("sname", user.getName());
                sempJTemp.put("smobile", user.getMobile());
                sEmpArrays.put(sempJTemp);

            }

            jsonObject.put("users", sEmpArrays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().inviteJoinEnterprise(body), subscriber);
    }


    /**
     * 加入企业反馈
     *
     * @param entId   企业ID
     * @param reply  反馈结果
     */
    public static void joinEnterpriseAcceptRefuse(String entId, String reply, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entId", entId);
            jsonObject.put("userId", AccountUtils.getAccountName());
            // Sends reply unchanged as the current account's answer for entId.
            jsonObject.put("reply", reply);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().joinEnterpriseAcceptRefuse(body), subscriber);
    }


    /**
     * 删除被邀请的成员
     *
     * @param entId   企业ID
     * @param empId   被删除的企业员工ID
     */
    public static void deleteInvitedEmp(String entId, String empId, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entId", entId);
            jsonObject.put("userId", AccountUtils.getAccountName());
            // empId identifies the invited employee to remove, and userId is the acting account.
            jsonObject.put("empId", empId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().deleteInvitedEmp(body), subscriber);
    }

    /**
     * 获取企业主题
     */
    public static void getEnterTheme(ResultSubscriber<EnterThemeBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getApi().getEnterTheme(body), subscriber);
    }

    /**
     * 设置企业主题
     *
     */
    public static void setEnterTheme(String id, ResultSubscriber<BaseResponse> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            jsonObject.put("entId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        // Sends the same keys as setTheme to the setEnterTheme endpoint, with the result typed as
        // BaseResponse instead of BaseResultBean.
        getNovate().call(getApi().setEnterTheme(body), subscriber);
    }
}
