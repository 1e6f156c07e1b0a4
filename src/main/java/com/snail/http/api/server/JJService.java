/*
 * Builds JSON or query-parameter requests for the account, contact, chat-setting and app-update
 * endpoints of the JJApi interface, and passes each request to a Novate instance with the caller's
 * subscriber, which receives the result. The class caches two lazily built Novate and JJApi pairs
 * in static fields. One comes from the CLIENT_JJ client and serves almost every method. The other
 * comes from the CLIENT_JJ1 short-timeout client and is used only by postAppUpdate. Most request
 * bodies add the account name from AccountUtils, the query methods add a stored sync time from
 * SpUserUtils, and clear drops both pairs so the next request rebuilds them from ClientFactory.
 */
package com.snail.http.api.server;

import android.text.TextUtils;

import com.snail.http.api.JJApi;
import com.snail.http.base.HttpHelper;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.http.client.ClientType;
import com.snail.http.client.JJClient;
import com.snail.http.client.JJShortTimeoutClient;
import com.snail.jj.net.product.bean.AddFriendInfoBean;
import com.snail.jj.net.product.bean.AppGrayInfoBean;
import com.snail.jj.net.product.bean.AppInfoBean;
import com.snail.jj.net.product.bean.AppSetBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.ChatTopNoDirtInfoBean;
import com.snail.jj.net.product.bean.FrequentBean;
import com.snail.jj.net.product.bean.GroupCollectInfoBean;
import com.snail.jj.net.product.bean.HeadResultBean;
import com.snail.jj.net.product.bean.RemarksBean;
import com.snail.jj.net.product.bean.ResultBean;
import com.snail.jj.net.product.bean.SearchUserBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.Base64Tools;
import com.tamic.novate.Novate;

import java.io.UnsupportedEncodingException;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class JJService {

    /**
     * Holds the cached Novate for the CLIENT_JJ client and the JJApi proxy created from it. They
     * are built on first use by getNovate and getJjApi and set back to null by clear.
     */
    private static Novate novate;
    private static JJApi jjApi;
    /**
     * Holds the second cached pair, built from the CLIENT_JJ1 short-timeout client and used only
     * by postAppUpdate.
     */
    private static Novate shortTimeoutNovate;
    private static JJApi shortTimeoutJjApi;

    /**
     * Nulls all four cached instances without calling ClientFactory. The next request fetches a
     * client from ClientFactory again, so whatever client it returns at that point is used.
     */
    public static void clear(){
        novate = null;
        jjApi = null;
        shortTimeoutNovate = null;
        shortTimeoutJjApi = null;
    }

    /**
     * The cast depends on ClientFactory returning a JJClient for CLIENT_JJ; any other type throws
     * ClassCastException here.
     */
    private static JJClient getJJClient(){
        return (JJClient) ClientFactory.getClient(ClientType.CLIENT_JJ);
    }

    private static JJShortTimeoutClient getJJShortTimeoutClient(){
        return (JJShortTimeoutClient) ClientFactory.getClient(ClientType.CLIENT_JJ1);
    }

    /**
     * Checks the field once without the lock and again under the JJService.class monitor, so that
     * concurrent first callers create a single Novate. The other three getters use the same
     * monitor.
     */
    private static Novate getNovate() {
        if (novate == null){
            synchronized (JJService.class){
                if (novate == null) {
                    novate = getJJClient().getClient();
                }
            }
        }

        return novate;
    }


    /**
     * getNovate is called while this lock is held and takes the same monitor; Java monitors are
     * reentrant, so the nested lock does not block.
     */
    private static JJApi getJjApi() {
        if (jjApi == null){
            synchronized (JJService.class){
                if (jjApi == null) {
                    jjApi = getNovate().create(JJApi.class);
                }
            }
        }

        return jjApi;
    }

    private static Novate getShortTimeoutNovate() {
        if (shortTimeoutNovate == null){
            synchronized (JJService.class){
                if (shortTimeoutNovate == null) {
                    shortTimeoutNovate = getJJShortTimeoutClient().getClient();
                }
            }
        }

        return shortTimeoutNovate;
    }


    /**
     * Built from getShortTimeoutNovate, and postAppUpdate pairs the two in its call.
     */
    private static JJApi getShortTimeoutJjApi() {
        if (shortTimeoutJjApi == null){
            synchronized (JJService.class){
                if (shortTimeoutJjApi == null) {
                    shortTimeoutJjApi = getShortTimeoutNovate().create(JJApi.class);
                }
            }
        }

        return shortTimeoutJjApi;
    }

    /**
     * 判断该手机号/邮箱是否存在
     *
     * @param phoneNo   手机号
     * @param email     邮箱地址
     */
    public static void checkPhoneNo(String phoneNo, String email, ResultSubscriber<BaseResultBean> subscriber) {
        // If put throws JSONException, the exception is caught and printed, and the request is
        // still sent with the keys added before the failure. Every JSON builder below follows the
        // same pattern.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNo", phoneNo);
            jsonObject.put("email", email);
            // Chooses accountType from the email: a null or "" email sends "1", and any non-empty
            // email sends "2".
            jsonObject.put("accountType", TextUtils.isEmpty(email) ? "1" : "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        // The Novate that created the JJApi proxy is the one that runs the call, so the client and
        // the API always match.
        getNovate().call(getJjApi().checkPhoneNo(body), subscriber);
    }

    /**
     * 请求发送验证码
     *
     * @param deviceId  手机号
     * @param type      验证码类型
     */
    public static void sendVerificationCode(String deviceId, String type, ResultSubscriber<BaseResultBean> subscriber) {
        // deviceId is sent under mobileNo, the same key used by checkPhoneNo and searchUser.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNo", deviceId);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().sendVerificationCode(body), subscriber);
    }

    /**
     * 验证验证码
     *
     * @param deviceId  手机号
     * @param type      验证码类型
     * @param validation  验证码
     */
    public static void validateVerificationCode(String deviceId, String type, String validation, ResultSubscriber<BaseResultBean> subscriber) {
        // Adds the validation key to the same mobileNo and type keys that sendVerificationCode
        // sends.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNo", deviceId);
            jsonObject.put("type", type);
            jsonObject.put("validation", validation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().validateVerificationCode(body), subscriber);

    }


    /**
     * 提交新密码到服务器
     *
     * @param deviceId  手机号
     * @param emial     邮箱地址
     * @param pwd       密码
     */
    public static void postNewPwd(String deviceId, String emial, String pwd, ResultSubscriber<ResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNo", deviceId);
            jsonObject.put("email", emial);
            // Uses the key type here instead of accountType as in checkPhoneNo, with the same
            // rule: a null or empty email gives "1", otherwise "2".
            jsonObject.put("type", TextUtils.isEmpty(emial)?"1":"2");
            // Encodes the password once and puts the same result under both newPassword and
            // confirmPassword, so the two are identical. If encode throws
            // UnsupportedEncodingException, neither key is set, but the request is still sent with
            // mobileNo, email and type.
            String base64Pwd = Base64Tools.encode(pwd);
            jsonObject.put("newPassword", base64Pwd);
            jsonObject.put("confirmPassword", base64Pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().postNewPwd(body), subscriber);
    }

    /**
     * 检查版本升级
     *
     * @param currentVersion  当前客户端应用版本
     */
    public static void postAppUpdate(String currentVersion, ResultSubscriber<AppInfoBean> subscriber) {
        // Uses the short-timeout pair and sends no JSON body; the remaining arguments are the
        // literals "android" and "1".
        getShortTimeoutNovate().call(getShortTimeoutJjApi().postAppUpdate(currentVersion, "android", "1"), subscriber);
    }

    /**
     * 检查灰度版本升级
     *
     * @param currentVersion  当前客户端应用版本
     */
    public static void postGrayAppUpdate(String currentVersion, ResultSubscriber<AppGrayInfoBean> subscriber) {
        // Reads the phone and email from AccountUtils at call time instead of taking them as
        // parameters. The last argument is "1" when the email is null or empty and "2" otherwise.
        String phone = AccountUtils.getUserPhoneNum();
        String email = AccountUtils.getUserEmail();
        getNovate().call(getJjApi().postGrayAppUpdate(currentVersion, "android", phone, email, TextUtils.isEmpty(email) ? "1" : "2"), subscriber);
    }


    /**
     * 上传新的头像信息到服务器
     *
     * @param avatar    小头像编码信息
     * @param avatarBig 原大头像编码信息
     */
    public static void postNewAvatar(String avatar, String avatarBig, String suffix, ResultSubscriber<HeadResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("avatar", avatar);
            jsonObject.put("avatarBig", avatarBig);
            jsonObject.put("suffix", suffix);
            // The owning user comes from AccountUtils.getAccountName, not from a parameter.
            jsonObject.put("user", AccountUtils.getAccountName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().postNewAvatar(body), subscriber);
    }


    /**
     * 添加好友
     *
     * @param friendName  好友名称
     * @param addWay      添加方式
     * @param status 同意还是拒绝
     */
    public static void operateFriend(String friendName, int addWay, String content, String status, ResultSubscriber<AddFriendInfoBean> subscriber) {
        // sender is the current account and receiver is the friend. type carries addWay as a JSON
        // number, not a string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sender", AccountUtils.getAccountName());
            jsonObject.put("receiver", friendName);
            jsonObject.put("type", addWay);
            jsonObject.put("content", content);
            // Omits status only when addWay is 1. For example, addWay 1 with status "y" sends no
            // status key, while addWay 2 sends status as given.
            if (addWay != 1) {
                jsonObject.put("status", status);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().operateFriend(body), subscriber);
    }


    /**
     * 根据通讯录添加好友
     *
     * @param friendNum  好友手机号
     * @param content    附加消息
     */
    public static void addFriendByAddressList(String friendNum, String content, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sender", AccountUtils.getAccountName());
            jsonObject.put("receivePhone", friendNum);
            // Fixes type to the string "1", whereas operateFriend sends its type as an int.
            jsonObject.put("type", "1");
            jsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().addFriendByAddressList(body), subscriber);
    }

    /**
     * 搜索用户
     *
     * @param serchNum  精确搜索
     */
    public static void searchUser(String serchNum, ResultSubscriber<SearchUserBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            // serchNum is sent under mobileNo. queryUser is the variant that passes a name
            // straight to the API.
            jsonObject.put("mobileNo", serchNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().searchUser(body), subscriber);
    }


    /**
     * 更新用户信息
     *
     * @param name          名称
     * @param email         邮箱
     * @param qianming      签名
     */
    public static void modifyUser(String name, String email, String qianming, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", AccountUtils.getAccountName());
            // Puts each field only when it is non-null, so a null field is left out of the
            // request, but an empty string is still sent as "".
            if (name != null) {
                jsonObject.put("name", name);
            }
            if (email != null) {
                jsonObject.put("email", email);
            }

            if (qianming != null) {
                jsonObject.put("signature", qianming);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().modifyUser(body), subscriber);
    }


    /**
     * 更新用户头像MD5
     *
     * @param newAvatar       头像
     * @param newAvatarMd5    头像MD5
     */
    public static void modifyUserAvatar(String newAvatar, String newAvatarMd5, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", AccountUtils.getAccountName());
            jsonObject.put("avatar", newAvatar);
            jsonObject.put("avatarMD5", newAvatarMd5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        // Reuses the modifyUser endpoint, with avatar and avatarMD5 keys in place of name, email
        // or signature.
        getNovate().call(getJjApi().modifyUser(body), subscriber);
    }
    /**
     * 设置常用联系人
     *
     * @param user     被操作的用好好友
     * @param status   是否加常用联系人
     */
    public static void operateFrequent(String user, boolean status, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", AccountUtils.getAccountName());
            jsonObject.put("frequenter", user);
            // Sends the boolean as "y" for true and "n" for false.
            jsonObject.put("status", status?"y":"n");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().operateFrequent(body), subscriber);
    }

    /**
     * 查询常用联系人
     */
    public static void queryFrequent(ResultSubscriber<FrequentBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", AccountUtils.getAccountName());
            Long frequentTime = SpUserUtils.getInstance().getFrequenterTime();
            // Adds time only when the stored frequenter time is positive, so a stored 0 sends just
            // the user key.
            if (frequentTime > 0) {
                jsonObject.put("time", frequentTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        // Subscribes directly to the Observable returned by schedulersIo instead of going through
        // call. getAppSettings, getChatCfg and getAllRemarks take the same route.
        getNovate().schedulersIo(getJjApi().queryFrequent(body)).subscribe(subscriber);
    }

    /**
     * 保存应用设置
     *
     * @param open      通知开关
     * @param endTime   通知详情
     * @param type      声音
     * @param commandId 免打扰类型
     * @param flag      隐私类型
     */
    public static void setAppSettings(String open, String endTime, String type, String commandId, String flag, ResultSubscriber<BaseResultBean> subscriber) {
        // Maps the parameters by position: open goes to notify, endTime to notifyDetail, type to
        // sound, commandId to dsturbType and flag to privacyType, each sent unchanged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            jsonObject.put("notify", open);
            jsonObject.put("notifyDetail", endTime);
            jsonObject.put("sound", type);
            jsonObject.put("dsturbType", commandId);
            jsonObject.put("privacyType", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().setAppSettings(body), subscriber);
    }

    /**
     * 查询应用设置
     *
     */
    public static void getAppSettings(ResultSubscriber<AppSetBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            long appTime = SpUserUtils.getInstance().getAppSettingTime();
            // Follows the same rule as queryFrequent: time is added only when the stored
            // app-setting time is above 0.
            if (appTime > 0) {
                jsonObject.put("time", appTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().schedulersIo(getJjApi().getAppSettings(body)).subscribe(subscriber);
    }

    /**
     * 信息免打扰设置
     *
     * @param commandId 用户名称 或 group_XXXX为组号
     * @param open      开关状态
     */
    public static void modifyChatDisturb(String commandId, String open, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            String type;
            // commandId must not be null, because startsWith would throw NullPointerException,
            // which the JSONException handler does not catch. An id such as "group_12" gives type
            // "0", and any other id gives "1".
            if (commandId.startsWith("group_") ){
                type = "0";
            } else {
                type = "1";
            }
            jsonObject.put("chatId", commandId);
            jsonObject.put("type", type);
            jsonObject.put("fwdStatus", open);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().modifyChatDisturb(body), subscriber);
    }

    /**
     * 信息置顶设置
     *
     * @param commandId 用户名称 或 group_XXXX为组号
     * @param open      开关状态
     */
    public static void modifyChatTop(String commandId, String open, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            String type;
            // Classifies the id the same way as modifyChatDisturb, but sends the switch under
            // topStatus instead of fwdStatus.
            if (commandId.startsWith("group_") ){
                type = "0";
            } else {
                type = "1";
            }
            jsonObject.put("chatId", commandId);
            jsonObject.put("type", type);
            jsonObject.put("topStatus", open);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().modifyChatTop(body), subscriber);
    }

    /**
     * 获取信息免打扰和信息置顶设置
     *
     */
    public static void getChatCfg(ResultSubscriber<ChatTopNoDirtInfoBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            Long chatTopAndDisturbTime = SpUserUtils.getInstance().getChatTopAndDisturbTime();
            // Sends the stored top and do-not-disturb time only when it is positive.
            if (chatTopAndDisturbTime > 0) {
                jsonObject.put("time", chatTopAndDisturbTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().schedulersIo(getJjApi().getChatCfg(body)).subscribe(subscriber);
    }

    /**
     * 修改群收藏标示状态
     *
     * @param groupId 群ID
     * @param status  收藏状态
     */
    public static void modifyGroupCollect(String groupId, String status, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            jsonObject.put("groupId", groupId);
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().modifyGroupCollect(body), subscriber);
    }

    /**
     * 获取群收藏标示状态
     *
     */
    public static void getGroupCollect(ResultSubscriber<GroupCollectInfoBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            // Despite the variable name, this reads the group-collect time, and adds it only when
            // it is positive.
            Long chatTopAndDisturbTime = SpUserUtils.getInstance().getGroupCollectTime();
            if (chatTopAndDisturbTime > 0) {
                jsonObject.put("time", chatTopAndDisturbTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        // Unlike the other time-based queries, this one goes through call instead of schedulersIo.
        getNovate().call(getJjApi().getGroupCollect(body), subscriber);
    }

    /**
     * 修改好友备注信息
     *
     * @param friendName 用于备注的好友信息
     * @param content  备注信息
     */
    public static void modifyFriend(String friendName, String content, ResultSubscriber<BaseResultBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            // remarkUserId names the friend whose remark is being set, and remark carries content
            // unchanged.
            jsonObject.put("userId", AccountUtils.getAccountName());
            jsonObject.put("remarkUserId", friendName);
            jsonObject.put("remark", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = HttpHelper.getJsonRequestBody(jsonObject);
        getNovate().call(getJjApi().modifyFriend(body), subscriber);
    }

    /**
     * 获取所有的好友备注信息
     *
     */
    public static void getAllRemarks(ResultSubscriber<RemarksBean> subscriber) {
        // Sends the stored remark time even when it is 0, unlike the other queries, which omit a
        // non-positive time.
        long reamrkTime = SpUserUtils.getInstance().getReamrkTime();
        getNovate().schedulersIo(getJjApi().getAllRemarks(AccountUtils.getAccountName(), reamrkTime)).subscribe(subscriber);
    }

    /**
     * 获取代理信息
     *
     */
    public static void getProxyInfo(ResultStringSubscriber subscriber) {
        // Sends neither a request body nor the account name.
        getNovate().call(getJjApi().getProxyInfo(), subscriber);
    }


    /**
     * 精确搜索用户
     *
     */
    public static void queryUser(String uname, ResultSubscriber<SearchUserBean> subscriber) {
        // Passes uname to the API as a direct argument with no JSON body, unlike searchUser.
        getNovate().call(getJjApi().queryUser(uname), subscriber);
    }
}
