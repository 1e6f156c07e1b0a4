/*
 * Static helpers for product requests: a themed form URL, grouped string and int constants, and a
 * log upload that puts device and account details before the caller's data.
 */
package com.snail.jj.net.product;

import com.snail.http.api.server.OtherService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.Utils;

public class ProductApi {

    /**
     * 获取表单基本路径
     */
    public static String getFormBaseUrl() {

        String baseUrl;
        // isSnailComp picks the theme: true gives URL_FORM_HTML + "?theme=orange", false gives
        // URL_FORM_HTML + "?theme=blue". Because "?" is added here, any further parameter must be
        // appended with "&".
        if (ThemeManager.getInstance().isSnailComp()) {

            baseUrl = AppUrl.URL_FORM_HTML.concat("?theme=orange");
        } else {
            baseUrl = AppUrl.URL_FORM_HTML.concat("?theme=blue");
        }
        return baseUrl;
    }

    public static class VerificationCodeType {
        public static final String LOGIN_VALIDATE = "dl_key";
        public static final String LOGIN_PWD = "pwd_key";
        public static final String REGISTER = "zc_key";
        public static final String MODIFY_PWD = "gm_key";
        public static final String MODIFY_MOBILE_NO = "gs_key";
        public static final String SAFE_MOBILE = "safe_mobile";
    }

    /**
     * 好友操作状态，
     */
    public static class FriendOperate {
        public static final String STATUS_AGREE = "y";//同意
        public static final String STATUS_REFUSE = "n";//拒绝
        /**
         * The type codes are 1, 2 and 4; no 3 is defined, so do not assume they are consecutive.
         */
        public static final int TYPE_ADD_FRIEND = 1;//添加好友；
        public static final int TYPE_OPERATE_FRIEND_REQUIRE = 2;//通过/拒绝  好友请求；
        public static final int TYPE_DEL_FRIEND = 4;//删除好友；

    }

    public static void commitLog(String jsonLog, String fileLists, String chatId, String msgType, String
            smallFilesList) {
        // Fills the first four arguments itself (OS info, a fixed version string, account name and
        // device info), then passes the caller's five strings through unchanged and in order.
        OtherService.commitLog(Utils.getOsInfo(),
                "2.92",
                AccountUtils.getAccountName(),
                CommonUtil.collectDeviceInfo(),
                jsonLog, fileLists, chatId, msgType, smallFilesList, new ResultStringSubscriber
                        (MyApplication.getInstance().getApplicationContext()) {
                    // Only onSuccess is overridden, and it does nothing, so the caller gets no
                    // result back.
                    @Override
                    public void onSuccess(String json) {
                    }
                });
    }
}
