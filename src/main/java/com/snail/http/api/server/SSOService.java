/*
 * Sends single-sign-on requests through one lazily created Novate client and SSOApi proxy, both
 * guarded by a class lock and reset by clear(). Token-based calls read the stored token each time
 * they run, so a token saved after login is picked up without rebuilding the client.
 */
package com.snail.http.api.server;

import android.text.TextUtils;

import com.snail.http.api.SSOApi;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.http.client.ClientType;
import com.snail.http.client.SSOClient;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.Base64Tools;
import com.tamic.novate.Novate;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SSOService {
    private static Novate novate;
    private static SSOApi api;

    public static void clear() {
        novate = null;
        api = null;
    }

    private static SSOClient getSSOClient() {
        return (SSOClient) ClientFactory.getClient(ClientType.CLIENT_SSO);
    }

    /**
     * The double null check lets only one thread build the client while later calls skip the lock.
     */
    private static Novate getNovate() {
        if (null == novate) {
            synchronized (SSOService.class) {
                if (null == novate) {
                    novate = getSSOClient().getClient();
                }
            }
        }
        return novate;
    }

    private static SSOApi getApi() {
        if (null == api) {
            synchronized (SSOService.class) {
                if (null == api) {
                    api = getNovate().create(SSOApi.class);
                }
            }
        }
        return api;
    }

    public static void checkToken(ResultStringSubscriber resultSubscriber) {
        // Reads the token at call time; an empty stored token is still sent as given.
        getNovate().call(getApi().checkToken(SpUserUtils.getInstance().getToken()), resultSubscriber);
    }

    public static void getTempToken(ResultStringSubscriber resultSubscriber) {
        // Passes the stored token together with a fixed address string to the temporary-token
        // endpoint.
        getNovate().call(getApi().getTempToken(SpUserUtils.getInstance().getToken(),
                "http://www.vendor.example"), resultSubscriber);
    }

    public static void registerSingIn(String phone, String email, String type,
                                      String verifyCode, String uuid, String imgCode, String invitationCode, String password,
                                      ResultStringSubscriber resultSubscriber) {
        Map<String, String> param = new HashMap<>(2);
        param.put("mobileNo", phone);
        param.put("verifyCode", verifyCode);
        // The password is added, encoded with Base64Tools, only when non-empty; if encoding
        // throws, the request goes out without a password.
        if (!TextUtils.isEmpty(password)) {
            try {
                param.put("password", Base64Tools.encode(password));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        param.put("type", type);
        // The image captcha fields are sent only as a pair: an empty uuid or imgCode leaves out
        // both.
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(imgCode)) {
            param.put("uuid", uuid);
            param.put("imgVerifyCode", imgCode);
        }
        if (!TextUtils.isEmpty(invitationCode)) {
            param.put("invitationCode", invitationCode);
        }

        param.put("email", email);
        // Same rule as elsewhere: a non-empty email gives accountType "2", otherwise "1".
        param.put("accountType", !TextUtils.isEmpty(email) ? "2" : "1");
        getNovate().call(getApi().registerSingIn(param), resultSubscriber);
    }
}
