/*
 * Covers the screens that take an SMS code, each entered from a different place. Registration and
 * SMS login start from LoginActivity, the forgotten-password reset from its own link, and the
 * security phone from SystemSetupActivity after a login. codeScreen walks the number step and
 * requests a code. The test then reads the code the server stored for the number and purpose key
 * (zc_key, gm_key or dl_key) and types it in. Each following screen is built from the intent the
 * previous step started, through LoginFlowTest.waitForStart.
 */
package com.snail.jj.block.login.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.login.ui.help.PhoneLayout;
import com.snail.jj.block.login.ui.register.RegisterActivity;
import com.snail.jj.block.login.ui.register.RegisterSuccessActivity;
import com.snail.jj.block.login.ui.register.VerificationCodeActivity;
import com.snail.jj.block.personal.ui.activity.SetPasswordActivity;
import com.snail.jj.block.personal.ui.activity.SetResultActivity;
import com.snail.jj.block.personal.ui.activity.SystemSetupActivity;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.snail.jj.block.contacts.Session.idle;
import static com.snail.jj.block.login.ui.LoginFlowTest.submit;
import static com.snail.jj.block.login.ui.LoginFlowTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SMS-code screens opened from the login page: registration, forgotten password and SMS login,
 * each with the code the stand-in server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshInstall.pastIntro(app);
    }

    @Test
    public void registrationWithAnSmsCodeNamesTheUserAndLogsIn() {
        // A number the server does not know, so registration can create the account.
        String phone = "13911112222";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Registration is reached through the button in the "more" dialog.
        login.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_register).performClick();
        Intent toRegister = waitForStart(login, RegisterActivity.class);
        // The extra selects the code's purpose; the same key is used below to look the code up in
        // server.Store.
        assertEquals("zc_key", toRegister.getStringExtra("key_verification_code"));

        VerificationCodeActivity code = codeScreen(toRegister, phone);
        ((EditText) code.findViewById(R.id.et_pwd)).setText("abc123");
        ((EditText) code.findViewById(R.id.et_pwd_confirm)).setText("abc123");
        // Codes are stored under the number with its +86 prefix, while the screens take the number
        // without it.
        type(code, server.Store.get().code("+86" + phone, "zc_key"));
        code.findViewById(R.id.btn_next_step).performClick();

        RegisterSuccessActivity named = Robolectric.buildActivity(RegisterSuccessActivity.class,
                waitForStart(code, RegisterSuccessActivity.class)).setup().get();
        ((EditText) named.findViewById(R.id.et_name)).setText("新同事");
        named.findViewById(R.id.btn_next_step).performClick();
        // After the name is saved, the app goes to LoginActivity, and that intent is used to
        // finish the login.
        Intent auto = waitForStart(named, LoginActivity.class);
        assertEquals("新同事", AccountUtils.getAccountEmpName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, auto).setup().get();
        waitForStart(again, MainFragmentActivity.class);
        assertEquals(phone, AccountUtils.getUserPhoneNum());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCodeAndTheNewOneLogsIn() {
        // A separate account, so the reset does not change the password the other tests rely on.
        String phone = "13800000006";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgotten-password link reuses RegisterActivity; the gm_key lookup below finds the
        // code it requested.
        login.findViewById(R.id.login_foget).performClick();
        Intent toRegister = waitForStart(login, RegisterActivity.class);

        VerificationCodeActivity code = codeScreen(toRegister, phone);
        type(code, server.Store.get().code("+86" + phone, "gm_key"));
        code.findViewById(R.id.btn_next_step).performClick();

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                waitForStart(code, SetPasswordActivity.class)).setup().get();
        // a space is no password character: the screen says the rule and keeps the old password
        newPassword(set, "new pass9");
        assertEquals(app.getString(R.string.system_setup_password_default), ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tv_toast_message)).getText().toString());
        // The same password without the space meets the rule and moves on to SetResultActivity.
        newPassword(set, "newpass9");
        SetResultActivity done = Robolectric.buildActivity(SetResultActivity.class,
                waitForStart(set, SetResultActivity.class)).setup().get();
        done.findViewById(R.id.submit).performClick();

        LoginActivity relogin = Robolectric.buildActivity(LoginActivity.class,
                waitForStart(done, LoginActivity.class)).setup().get();
        // The new password works on a new login page.
        submit(relogin, phone, "newpass9", MainFragmentActivity.class);
    }

    @Test
    public void smsCodeLoginNamesAMistypedCodeAndOpensTheMainScreen() {
        String phone = "13800000001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_SMS_verification).performClick();
        Intent toRegister = waitForStart(login, RegisterActivity.class);
        assertEquals("dl_key", toRegister.getStringExtra("key_verification_code"));

        VerificationCodeActivity code = codeScreen(toRegister, phone);
        String sms = server.Store.get().code("+86" + phone, "dl_key");
        // a mistyped code is named as such and asks for no image captcha on the next try
        ShadowToast.reset();
        // Adds one and wraps modulo 1000000 with six-digit padding: a stored 123456 becomes
        // 123457, and 999999 becomes 000000, so the typed code always differs from the real one.
        type(code, String.format("%06d", (Integer.parseInt(sms) + 1) % 1000000));
        code.findViewById(R.id.btn_next_step).performClick();
        // Waits up to 300 rounds of 20 ms for the server's rejection toast.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            idle(20);
        }
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message);
        assertEquals(app.getString(R.string.codeinfo_msg_code_error), toast.getText().toString());
        // A wrong SMS code must not count toward the captcha limit that password failures raise.
        assertEquals(0, SpUtils.getInstance().getLoginErrorTimes());

        type(code, sms);
        code.findViewById(R.id.btn_next_step).performClick();
        // A correct code leads back to LoginActivity, which finishes the login into the main
        // screen.
        LoginActivity auto = Robolectric.buildActivity(LoginActivity.class,
                waitForStart(code, LoginActivity.class)).setup().get();
        waitForStart(auto, MainFragmentActivity.class);
        assertEquals(phone, AccountUtils.getUserPhoneNum());
    }

    @Test
    public void securityPhoneIsSetFromTheSettingsWithAnSmsCode() {
        String phone = "13712345678";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logs in as another account, u1003 on the server, so the security phone is set on that
        // account alone.
        submit(login, "13800000003", "123456", MainFragmentActivity.class);

        SystemSetupActivity setup = Robolectric.buildActivity(SystemSetupActivity.class).setup().get();
        setup.findViewById(R.id.system_set_safe_mobile).performClick();
        VerificationCodeActivity code = codeScreen(waitForStart(setup, RegisterActivity.class), phone);
        // the security phone's code is sent as a forgotten-password code
        type(code, server.Store.get().code("+86" + phone, "gm_key"));
        code.findViewById(R.id.btn_next_step).performClick();
        // The code screen finishes itself once the server accepts the code; this polls up to 300
        // rounds of 20 ms.
        for (int i = 0; i < 300 && !code.isFinishing(); i++) {
            idle(20);
        }
        assertTrue(code.isFinishing());
        assertEquals("+86" + phone, AccountUtils.getSecurityMobile());
        // The number is checked on both sides, the locally saved value and the server's user
        // record, each with the +86 prefix.
        assertEquals("+86" + phone, server.Store.get().user("u1003").securityMobile);
    }

    /** Number step, then the code screen with a code requested from the server. */
    private static VerificationCodeActivity codeScreen(Intent toRegister, String phone) {
        // The number is set through PhoneLayout; the next button must be enabled by a valid number
        // before the click.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        ((PhoneLayout) register.findViewById(R.id.phone_layout)).setPhoneNumber(phone);
        assertTrue(register.findViewById(R.id.btn_next_step).isEnabled());
        register.findViewById(R.id.btn_next_step).performClick();
        Intent toCode = waitForStart(register, VerificationCodeActivity.class);
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class, toCode).setup().get();
        // Requests the code. The resend button turns disabled once the send goes through, so the
        // loop waits for that, up to 300 rounds of 20 ms, before the caller reads the stored code.
        code.findViewById(R.id.resend_verification_code).performClick();
        for (int i = 0; i < 300 && code.findViewById(R.id.resend_verification_code).isEnabled(); i++) {
            idle(20);
        }
        return code;
    }

    private static void newPassword(Activity set, String password) {
        ((EditText) set.findViewById(R.id.fet_input1)).setText(password);
        ((EditText) set.findViewById(R.id.fet_input2)).setText(password);
        set.findViewById(R.id.btn_next).performClick();
    }

    private static void type(Activity code, String sms) {
        ((EditText) code.findViewById(R.id.verification_code)).setText(sms);
    }
}
