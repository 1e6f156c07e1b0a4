/*
 * Turns an SSO login error bean into a user-facing message by mapping a fixed set of negative
 * codes to string resources, and falling back to the bean's own message for any other code. It
 * also exposes a few message strings as static fields, read from the application's resources once
 * when the class loads.
 */
package com.snail.jj.block.login.util;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.net.product.bean.SSOLoginErrorBean;

public class ErrorUtil {

    /**
     * Each of these fields is resolved once when the class is initialised, so
     * MyApplication.getInstance() must already return the running application by then, and later
     * changes to the resources are not reflected. ERROR_404 uses the same resource as code -1
     * below.
     */
    public static String ERROR_404 = MyApplication.getInstance().getString(R.string.login_error_1);
    public static String ERROR_TIME_OUT = MyApplication.getInstance().getString(R.string.error_time_out);
    public static String ERROR_CONNECT_SERVER = MyApplication.getInstance().getString(R.string.error_connect_server);
    public static String ERROR_SERVER_CLIENT = MyApplication.getInstance().getString(R.string.error_server_client);
    public static String ERROR_HTTP_TIP1 = MyApplication.getInstance().getString(R.string.error_http_tip1);

    public static String getErrorMessage(SSOLoginErrorBean error) {
        // A null bean gives the literal "error" rather than a resource string.
        if (error == null) {
            return "error";
        }
        int code = Integer.valueOf(error.getCode());
        String message = "";
        switch (code) {
            case -33:
                message = MyApplication.getInstance().getString(R.string.invitation_error);
                break;
            case -15:
                //parmType
                message = MyApplication.getInstance().getString(R.string.login_error_9);
                break;
            case -14:
                message = MyApplication.getInstance().getString(R.string.login_error_8);
                break;
            case -12:
                //登录错误
                message = MyApplication.getInstance().getString(R.string.login_error_6);
                break;
            case -11:
                //验证码错误
                message = MyApplication.getInstance().getString(R.string.login_error_5);
                break;
            case -6:
                //用户不存在
                message = MyApplication.getInstance().getString(R.string.login_error_4);
                break;
            case -5:
                message = MyApplication.getInstance().getString(R.string.login_error_7);
                break;
            case -4:
                //参数不完整
                message = MyApplication.getInstance().getString(R.string.login_error_2);
                break;
            case -2:
                //密码错误
                message = MyApplication.getInstance().getString(R.string.login_error_3);
                break;
            case -1:
                message = MyApplication.getInstance().getString(R.string.login_error_1);
                break;
            // Codes without a case, such as 0 or -3, return the bean's own getMessage() text
            // unchanged.
            default:
                message = error.getMessage();
                break;
        }
        return message;
    }

}
