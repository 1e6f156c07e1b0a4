/*
 * Chooses which login, registration, password-change page or auto-login path to use based on the
 * stored account's phone number and email. Every method applies the same rule: a non-empty phone
 * number selects the phone-based page, otherwise a non-empty email selects the email-based page,
 * and with neither the phone-based page is the fallback.
 */
package com.snail.jj.block.login.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.snail.jj.block.login.ui.EmailLoginActivity;
import com.snail.jj.block.login.ui.LoginActivity;
import com.snail.jj.block.login.ui.register.EmailRegisterActivity;
import com.snail.jj.block.login.ui.register.RegisterActivity;
import com.snail.jj.block.login.ui.register.VerificationCodeActivity;
import com.snail.jj.block.personal.ui.activity.ModifyEmailPasswordActivity;
import com.snail.jj.utils.AccountUtils;

public class LoginModeUtils {

    /**
     * Both values are read from AccountUtils on each call, so the result follows the latest stored
     * account. TextUtils.isEmpty treats null and "" alike; with both a phone and an email set the
     * phone page wins, e.g. phone set plus email set gives LoginActivity.
     */
    public static Class<? extends AppCompatActivity> getLoginPage() {
        String phoneNum = AccountUtils.getUserPhoneNum();
        String email = AccountUtils.getUserEmail();
        if (!TextUtils.isEmpty(phoneNum)) {
            return LoginActivity.class;
        } else if (!TextUtils.isEmpty(email)) {
            return EmailLoginActivity.class;
        } else {
            return LoginActivity.class;
        }
    }

    public static Class<? extends AppCompatActivity> getRegisterPage() {
        String phoneNum = AccountUtils.getUserPhoneNum();
        String email = AccountUtils.getUserEmail();
        if (!TextUtils.isEmpty(phoneNum)) {
            return RegisterActivity.class;
        } else if (!TextUtils.isEmpty(email)) {
            return EmailRegisterActivity.class;
        } else {
            return RegisterActivity.class;
        }
    }

    public static Class<? extends AppCompatActivity> getModifyPasswordPage() {
        String phoneNum = AccountUtils.getUserPhoneNum();
        String email = AccountUtils.getUserEmail();
        if (!TextUtils.isEmpty(phoneNum)) {
            return VerificationCodeActivity.class;
        } else if (!TextUtils.isEmpty(email)) {
            return ModifyEmailPasswordActivity.class;
        } else {
            return VerificationCodeActivity.class;
        }
    }

    /**
     * Delegates to the chosen activity's static autoLoginIntent with the same context, using the
     * same phone-first rule as the page getters above.
     */
    public static void autoLoginIntent(Context context) {
        String phoneNum = AccountUtils.getUserPhoneNum();
        String email = AccountUtils.getUserEmail();
        if (!TextUtils.isEmpty(phoneNum)) {
            LoginActivity.autoLoginIntent(context);
        } else if (!TextUtils.isEmpty(email)) {
            EmailLoginActivity.autoLoginIntent(context);
        } else {
            LoginActivity.autoLoginIntent(context);
        }
    }


}
