/*
 * Sends email-account requests: register or sign in with an email account, send and validate an
 * email verification code, change the email password, and check an account. It keeps two lazily
 * built Novate clients, each with its own EmailApi proxy. The one on AppUrl.getBaseUrlSso() is
 * used only by registerSingIn; the one on AppUrl.getBaseUrlOrg() serves the other four calls. Each
 * request runs through Novate.schedulersIo and is observed on the Android main thread, so the
 * subscriber's callbacks run on the UI thread. clear() drops all four cached objects, so the next
 * call rebuilds them from the current AppUrl values.
 */
package com.snail.http.api.server;

import android.text.TextUtils;

import com.snail.http.api.EmailApi;
import com.snail.http.base.HttpHelper;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.http.client.ClientType;
import com.snail.http.client.OtherClient;
import com.snail.http.client.SSOClient;
import com.snail.jj.base.AppUrl;
import com.snail.jj.utils.Base64Tools;
import com.tamic.novate.Novate;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

public class EmailService {
    /**
     * SSO-base pair; emailApi is created from emailNovate, so the two are built and cleared
     * together.
     */
    private static Novate emailNovate;
    private static EmailApi emailApi;
    /**
     * Org-base pair, used by every method except registerSingIn.
     */
    private static Novate emailNovateOther;
    private static EmailApi emailApiOther;

    public static void clear() {
        emailNovate = null;
        emailApi = null;
        emailNovateOther = null;
        emailApiOther = null;
    }

    private static SSOClient getSSOClient() {
        return (SSOClient) ClientFactory.getClient(ClientType.CLIENT_SSO);
    }

    private static OtherClient getClient() {
        return (OtherClient) ClientFactory.getClient(ClientType.CLIENT_OTHER);
    }

    /**
     * Double-checked lazy init, the same pattern as the three getters below; all four share the
     * OtherService.class lock.
     */
    private static Novate getEmailNovate() {
        if (emailNovate == null) {
            synchronized (OtherService.class) {
                if (emailNovate == null) {
                    emailNovate = getClient().setBaseUrl(AppUrl.getBaseUrlSso()).getClient();
                }
            }
        }
        return emailNovate;
    }

    private static EmailApi getEmailApi() {
        if (emailApi == null) {
            synchronized (OtherService.class) {
                if (emailApi == null) {
                    emailApi = getEmailNovate().create(EmailApi.class);
                }
            }
        }
        return emailApi;
    }

    private static Novate getEmailNovateOther() {
        if (emailNovateOther == null) {
            synchronized (OtherService.class) {
                if (emailNovateOther == null) {
                    emailNovateOther = getClient().setBaseUrl(AppUrl.getBaseUrlOrg()).getClient();
                }
            }
        }
        return emailNovateOther;
    }

    private static EmailApi getEmailApiOther() {
        if (emailApiOther == null) {
            synchronized (OtherService.class) {
                if (emailApiOther == null) {
                    emailApiOther = getEmailNovateOther().create(EmailApi.class);
                }
            }
        }
        return emailApiOther;
    }

    /**
     * 邮箱注册登录
     *
     * @param account         账号
     * @param passwordType    为"2"时password以Base64编码后提交
     * @param password
     * @param confirmPassword 非空时以Base64编码后提交
     */
    public static void registerSingIn(String type, String passwordType, String account, String password,
                                      String confirmPassword, String back, String token,
                                      ResultStringSubscriber resultSubscriber) {
        // passwordType is compared null-safely, so a null type sends the password as given; only
        // the value "2" Base64-encodes it. A null or empty confirmPassword becomes "", and
        // anything else is encoded. Example: passwordType "2" with confirmPassword "" sends the
        // encoded password and an empty confirmation.
        try {
            getEmailNovate().schedulersIo(getEmailApi().registerSingIn(type, passwordType, account,
                    Objects.equals(passwordType, "2") ? Base64Tools.encode(password) : password,
                    TextUtils.isEmpty(confirmPassword) ? "" : Base64Tools.encode(confirmPassword), back, token))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(resultSubscriber);
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, the observable is never subscribed, so resultSubscriber receives
            // no callback at all.
            e.printStackTrace();
        }
    }

    public static void sendEmailCode(String emailAddress, ResultSubscriber resultSubscriber) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", emailAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed put is only logged, and the body is then sent without the email field.
        RequestBody requestBody = HttpHelper.getJsonRequestBody(json);
        getEmailNovateOther().schedulersIo(getEmailApiOther().sendEmailCode(requestBody)).observeOn(AndroidSchedulers.mainThread()).subscribe(resultSubscriber);
    }

    /**
     * Sends the address together with the code, the code under the key validation.
     */
    public static void validateEmailVerificationCode(String emailAddress, String verificationCode, ResultSubscriber resultSubscriber) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", emailAddress);
            json.put("validation", verificationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(json);
        getEmailNovateOther().schedulersIo(getEmailApiOther().validateEmailVerificationCode(requestBody)).observeOn(AndroidSchedulers.mainThread()).subscribe(resultSubscriber);
    }

    public static void modifyEmailPassword(String type, String emailAddress, String newPassword, String confirmPassword,
                                           ResultSubscriber resultSubscriber) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("email", emailAddress);
            // The inner try covers only the Base64 step. If encoding newPassword fails, neither
            // password field is added, but type and email are still sent.
            try {
                json.put("newPassword", Base64Tools.encode(newPassword));
                json.put("confirmPassword", Base64Tools.encode(confirmPassword));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(json);
        getEmailNovateOther().schedulersIo(getEmailApiOther().modifyEmailPassword(requestBody))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(resultSubscriber);
    }

    public static void checkAccountUser(String accountType, String mobileNo, String email,
                                        ResultSubscriber resultSubscriber) {
        JSONObject json = new JSONObject();
        try {
            // All three fields are put whatever accountType is. JSONObject.put with a null value
            // removes the key, so a null mobileNo or email is simply absent from the body.
            json.put("accountType", accountType);
            json.put("mobileNo", mobileNo);
            json.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = HttpHelper.getJsonRequestBody(json);
        getEmailNovateOther().schedulersIo(getEmailApiOther().checkAccountUser(requestBody))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(resultSubscriber);
    }
}
