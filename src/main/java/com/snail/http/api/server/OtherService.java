/*
 * Sends requests to four hosts for log upload, push registration, login validation and avatar
 * upload. Each host has its own lazily created pair: a Novate client, made by setting that host's
 * base URL on the OtherClient from ClientFactory, and an OtherApi proxy made from that client.
 * Every pair is created under the same class lock with a double null check. clear() nulls all
 * eight fields, so the next request to any host builds its pair again.
 */
package com.snail.http.api.server;

import com.snail.http.api.OtherApi;
import com.snail.http.base.HttpHelper;
import com.snail.http.base.ResultStreamSubscriber;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.http.client.ClientType;
import com.snail.http.client.OtherClient;
import com.snail.jj.base.AppUrl;
import com.snail.jj.net.product.bean.UploadAvatarResultBean;
import com.snail.jj.utils.AccountUtils;
import com.tamic.novate.Novate;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherService {
    /**
     * Each Novate field below goes with the OtherApi of the same prefix; the proxy must come from
     * its own client so its requests reach that client's host.
     */
    private static Novate logNovate;
    private static OtherApi logApi;
    private static Novate pushNovate, validateNovate;
    private static OtherApi pushApi, validateApi;
    private static Novate uploadAvatarNovate;
    private static OtherApi uploadAvatarFileApi;

    public static void clear() {
        logNovate = null;
        logApi = null;
        pushNovate = null;
        pushApi = null;
        validateNovate = null;
        validateApi = null;
        uploadAvatarNovate = null;
        uploadAvatarFileApi = null;
    }

    /**
     * Every host-specific getter starts from this one factory client and sets its base URL just
     * before taking the Novate.
     */
    private static OtherClient getClient() {
        return (OtherClient) ClientFactory.getClient(ClientType.CLIENT_OTHER);
    }

    /**
     * Sets the log-commit host, then takes the Novate; creation happens once until clear().
     */
    private static Novate getLogNovate() {
        if (null == logNovate) {
            synchronized (OtherService.class) {
                if (null == logNovate) {
                    logNovate = getClient().setBaseUrl(AppUrl.getHostCommitLog())
                            .getClient();
                }
            }
        }
        return logNovate;
    }

    /**
     * Built from getLogNovate, so the log requests go to the log host.
     */
    private static OtherApi getLogApi() {
        if (null == logApi) {
            synchronized (OtherService.class) {
                if (null == logApi) {
                    logApi = getLogNovate().create(OtherApi.class);
                }
            }
        }
        return logApi;
    }

    /**
     * Same pattern for the push-registration host.
     */
    private static Novate getPushNovate() {
        if (null == pushNovate) {
            synchronized (OtherService.class) {
                if (null == pushNovate) {
                    pushNovate = getClient().setBaseUrl(AppUrl.getHostRegisterPushInfo())
                            .getClient();
                }
            }
        }
        return pushNovate;
    }

    private static OtherApi getPushApi() {
        if (null == pushApi) {
            synchronized (OtherService.class) {
                if (null == pushApi) {
                    pushApi = getPushNovate().create(OtherApi.class);
                }
            }
        }
        return pushApi;
    }

    /**
     * Same pattern for the login-validation host.
     */
    private static Novate getValidateNovate() {
        if (null == validateNovate) {
            synchronized (OtherService.class) {
                if (null == validateNovate) {
                    validateNovate = getClient().setBaseUrl(AppUrl.getHostValidate())
                            .getClient();
                }
            }
        }
        return validateNovate;
    }

    private static OtherApi getValidateApi() {
        if (null == validateApi) {
            synchronized (OtherService.class) {
                if (null == validateApi) {
                    validateApi = getValidateNovate().create(OtherApi.class);
                }
            }
        }
        return validateApi;
    }

    /**
     * Same pattern for the upload host used for avatar files.
     */
    private static Novate getUploadAvatarNovate() {
        if (null == uploadAvatarNovate) {
            synchronized (OtherService.class) {
                if (null == uploadAvatarNovate) {
                    uploadAvatarNovate = getClient().setBaseUrl(AppUrl.getUploadHost())
                            .getClient();
                }
            }
        }
        return uploadAvatarNovate;
    }

    private static OtherApi getUploadAvatarFileApi() {
        if (null == uploadAvatarFileApi) {
            synchronized (OtherService.class) {
                if (null == uploadAvatarFileApi) {
                    uploadAvatarFileApi = getUploadAvatarNovate().create(OtherApi.class);
                }
            }
        }
        return uploadAvatarFileApi;
    }

    /**
     * All nine arguments become JSON fields; with org.json, a null argument removes that key, so
     * the field is left out instead of being sent as null.
     */
    public static void commitLog(String systemName, String modelName, String userId, String deviceInfo, String keyWord1, String keyWord2, String keyWord3, String keyWord4, String message, ResultStringSubscriber resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("systemName", systemName);
            jsonObject.put("modelName", modelName);
            jsonObject.put("userId", userId);
            jsonObject.put("deviceInfo", deviceInfo);
            jsonObject.put("keyWord1", keyWord1);
            jsonObject.put("keyWord2", keyWord2);
            jsonObject.put("keyWord3", keyWord3);
            jsonObject.put("keyWord4", keyWord4);
            jsonObject.put("message", message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getLogNovate().call(getLogApi().commitLog(requestBody), resultSubscriber);
    }

    public static void registerPushInfo(String token, String packageName, ResultStringSubscriber resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountUtils.getAccountName());
            jsonObject.put("userName", AccountUtils.getAccountEmpName());
            // osType is fixed for this platform, and userId and userName come from the stored
            // account.
            jsonObject.put("osType", "android");
            jsonObject.put("brand", "JiGuang");
            // Prefixing with "" keeps the field present even for a null token: null becomes the
            // text "null".
            jsonObject.put("token", "" + token);
            jsonObject.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getPushNovate().call(getPushApi().registerPushInfo(requestBody), resultSubscriber);
    }

    /**
     * Only uuid goes into the JSON body; the other arguments are passed to the API method as
     * separate values. The result goes to a stream subscriber through the IO-scheduled observable.
     */
    public static void getLoginValidate(String host, String key, String uid, String token, String iCanIDent, String type, String uuid, ResultStreamSubscriber resultSubscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(jsonObject);
        getValidateNovate().schedulersIo(getValidateApi().getLoginValidate(host, key, uid, token, iCanIDent, type, requestBody))
                .subscribe(resultSubscriber);
    }

    /**
     * 上传个人头像文件
     *
     * @param userId
     * @param avatarFile
     * @param avatarBigFile
     * @param fileExtension
     * @param resultSubscriber
     */
    public static void uploadAvatarFile(
            String userId,
            File avatarFile,
            File avatarBigFile,
            String fileExtension,
            ResultSubscriber<UploadAvatarResultBean> resultSubscriber
    ) {
        // 创建 RequestBody，用于封装构建RequestBody
        RequestBody fileBody = HttpHelper.getFileRequestBody(avatarFile);
        // Each file gets its own request body, so both files are uploaded in one request.
        RequestBody bigFileBody = HttpHelper.getFileRequestBody(avatarBigFile);

        // A multipart form with four parts; the file parts carry only File.getName(), so the
        // server gets the bare file name, not the local path.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("avatarFile", avatarFile.getName(), fileBody)
                .addFormDataPart("avatarBigFile", avatarBigFile.getName(), bigFileBody)
                .addFormDataPart("fileExtension", fileExtension)
                .build();

        // Sent through the upload-host pair, not the shared log or push clients.
        getUploadAvatarNovate().call(getUploadAvatarFileApi().uploadAvatarFile(body), resultSubscriber);
    }
}
