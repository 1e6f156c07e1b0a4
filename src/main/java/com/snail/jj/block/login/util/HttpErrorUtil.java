/*
 * Maps a numeric server error code to a localized message string. Codes -2 through -34 each have
 * their own string resource, looked up from the application on every call, and any other value
 * falls back to one default message. Unlike ErrorUtil, nothing is cached in static fields, so each
 * call reads the current resources. The same code can yield different text here than in ErrorUtil,
 * since the two classes use different resources; for example -2 gives codeinfo_password_error here
 * but login_error_3 there.
 */
package com.snail.jj.block.login.util;

import com.snail.jj.MyApplication;
import com.snail.jj.R;

public class HttpErrorUtil {

    /**
     * Each constant's name holds the absolute value of its negative code, so CODE_33 is -33. They
     * must stay compile-time constants because the switch below uses them as case labels, and no
     * two may share a value or the switch will not compile.
     */
    private static final int CODE_33 = -33;
    private static final int CODE_32 = -32;
    private static final int CODE_31 = -31;
    private static final int CODE_30 = -30;
    private static final int CODE_29 = -29;
    private static final int CODE_28 = -28;
    private static final int CODE_27 = -27;
    private static final int CODE_26 = -26;
    private static final int CODE_25 = -25;
    private static final int CODE_24 = -24;
    private static final int CODE_23 = -23;
    private static final int CODE_22 = -22;
    private static final int CODE_21 = -21;
    private static final int CODE_20 = -20;
    private static final int CODE_19 = -19;
    private static final int CODE_18 = -18;
    private static final int CODE_17 = -17;
    private static final int CODE_16 = -16;
    private static final int CODE_15 = -15;
    private static final int CODE_14 = -14;
    private static final int CODE_13 = -13;
    private static final int CODE_12 = -12;
    private static final int CODE_11 = -11;
    private static final int CODE_10 = -10;
    private static final int CODE_9 = -9;
    private static final int CODE_8 = -8;
    private static final int CODE_7 = -7;
    private static final int CODE_6 = -6;
    private static final int CODE_5 = -5;
    private static final int CODE_4 = -4;
    private static final int CODE_3 = -3;
    private static final int CODE_2 = -2;
    /**
     * CODE_34 sits after CODE_2 but is an ordinary case like the rest; the order of declarations
     * and of case labels has no effect on which message is chosen.
     */
    private static final int CODE_34 = -34;

    /**
     * Neither 0 nor -1 has a case in getErrorCodeMessage, so passing either constant yields the
     * default message.
     */
    private static final int DEFAULT_SUCCSESS_CODE = 0;
    private static final int DEFAULT_ERROR_CODE = -1;


    /**
     * Returns the resource text for the given code by a direct switch; each case returns at once,
     * so there is no fall-through. Positive codes, 0, -1 and anything below -34 all reach the
     * default branch, e.g. 5 or -40 both give default_error_codeinfo.
     */
    public static String getErrorCodeMessage(int errorCode) {
        switch (errorCode) {
            // Every branch, the default included, calls getString on MyApplication.getInstance(),
            // so the application instance must be available whenever this method runs.
            case CODE_33:
                return MyApplication.getInstance().getString(R.string.codeinfo_invitation_code_check_fail);
            case CODE_32:
                return MyApplication.getInstance().getString(R.string.codeinfo_verify_code_check_fail);
            case CODE_31:
                return MyApplication.getInstance().getString(R.string.codeinfo_app_not_exist);
            case CODE_30:
                return MyApplication.getInstance().getString(R.string.codeinfo_user_ent_not_exist);
            case CODE_29:
                return MyApplication.getInstance().getString(R.string.codeinfo_no_group_error);
            case CODE_28:
                return MyApplication.getInstance().getString(R.string.codeinfo_ent_desc_error);
            case CODE_27:
                return MyApplication.getInstance().getString(R.string.codeinfo_msg_phone_code_error);
            case CODE_26:
                return MyApplication.getInstance().getString(R.string.codeinfo_msg_code_error);
            case CODE_25:
                return MyApplication.getInstance().getString(R.string.codeinfo_ent_not_exist);
            case CODE_24:
                return MyApplication.getInstance().getString(R.string.codeinfo_read_file_exception);
            case CODE_23:
                return MyApplication.getInstance().getString(R.string.codeinfo_save_file_exception);
            case CODE_22:
                return MyApplication.getInstance().getString(R.string.codeinfo_save_file_error);
            case CODE_21:
                return MyApplication.getInstance().getString(R.string.codeinfo_mobileno_error);
            case CODE_20:
                return MyApplication.getInstance().getString(R.string.codeinfo_ent_error);
            case CODE_19:
                return MyApplication.getInstance().getString(R.string.codeinfo_pak_error);
            case CODE_18:
                return MyApplication.getInstance().getString(R.string.codeinfo_st_error);
            case CODE_17:
                return MyApplication.getInstance().getString(R.string.codeinfo_params_error);
            case CODE_16:
                return MyApplication.getInstance().getString(R.string.codeinfo_group_collect_error);
            case CODE_15:
                return MyApplication.getInstance().getString(R.string.codeinfo_type_error);
            case CODE_14:
                return MyApplication.getInstance().getString(R.string.codeinfo_signin_error);
            case CODE_13:
                return MyApplication.getInstance().getString(R.string.codeinfo_phone_change_error_2);
            case CODE_12:
                return MyApplication.getInstance().getString(R.string.codeinfo_login_error);
            case CODE_11:
                return MyApplication.getInstance().getString(R.string.codeinfo_verify_code_error);
            case CODE_10:
                return MyApplication.getInstance().getString(R.string.codeinfo_verify_code_send_error);
            case CODE_9:
                return MyApplication.getInstance().getString(R.string.codeinfo_phone_is_use);
            case CODE_8:
                return MyApplication.getInstance().getString(R.string.codeinfo_friend_rel_error);
            case CODE_7:
                return MyApplication.getInstance().getString(R.string.codeinfo_client_change);
            case CODE_6:
                return MyApplication.getInstance().getString(R.string.codeinfo_no_user);
            case CODE_5:
                return MyApplication.getInstance().getString(R.string.codeinfo_sign_error);
            case CODE_4:
                return MyApplication.getInstance().getString(R.string.codeinfo_param_null);
            case CODE_3:
                return MyApplication.getInstance().getString(R.string.codeinfo_sys_error);
            case CODE_2:
                return MyApplication.getInstance().getString(R.string.codeinfo_password_error);
            case CODE_34:
                return MyApplication.getInstance().getString(R.string.codeinfo_security_mobile_be_userd);
            // An unknown code never throws; it always yields the single default string, so callers
            // cannot tell from the text which code arrived.
            default:
                return MyApplication.getInstance().getString(R.string.default_error_codeinfo);
        }
    }


}
