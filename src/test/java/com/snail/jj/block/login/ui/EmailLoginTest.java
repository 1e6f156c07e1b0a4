/*
 * Drives the e-mail login screen, reached from LoginActivity's e-mail entry, against the test
 * server. One test logs in with a password, one with a code the server stored for the address, and
 * one goes through the forgotten-password reset. Each test opens the screen with openEmailLogin,
 * types into the visible block's fields and waits with LoginFlowTest.waitForStart for the next
 * activity. Codes are read back from server.Store by mailedCode, so the send button has to be
 * pressed before it is called.
 */
package com.snail.jj.block.login.ui;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.personal.ui.activity.ModifyEmailPasswordActivity;
import com.snail.jj.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.snail.jj.block.contacts.Session.idle;
import static com.snail.jj.block.contacts.Session.resetServer;
import static com.snail.jj.block.login.ui.LoginFlowTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** E-mail login from the login page's e-mail entry, with the password and with a mailed code. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    /**
     * The address both logs in and keys the stored code; the server maps it to account u1002.
     */
    private static final String MAIL = "lina@company.example";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // no code of an earlier test is taken for the one mailed now
        resetServer();
        // Restores settings to a new-install state with the terms accepted, so LoginActivity opens
        // without the consent dialog.
        FreshInstall.pastIntro(app);
    }

    @Test
    public void passwordModeOpensTheMainScreen() {
        EmailLoginActivity mail = openEmailLogin();
        // The screen holds a password block and a code block that reuse the same field ids, so
        // fields are looked up inside the block rather than on the activity.
        View block = mail.findViewById(R.id.password_mode);
        ((EditText) block.findViewById(R.id.email_address_input)).setText(MAIL);
        ((EditText) block.findViewById(R.id.email_cipher_input)).setText("123456");
        mail.findViewById(R.id.btn_next_step).performClick();
        waitForStart(mail, MainFragmentActivity.class);
        assertEquals("u1002", AccountUtils.getAccountName());
        assertEquals(MAIL, AccountUtils.getUserEmail());
    }

    @Test
    public void codeModeLogsInWithTheMailedCode() {
        EmailLoginActivity mail = openEmailLogin();
        // Switches to the code block; the check below confirms it became visible before anything
        // is typed into it.
        mail.findViewById(R.id.login_SMS_verification).performClick();
        View block = mail.findViewById(R.id.verification_mode);
        assertEquals(View.VISIBLE, block.getVisibility());
        ((EditText) block.findViewById(R.id.email_address_input)).setText(MAIL);
        mail.findViewById(R.id.send_verification_code).performClick();
        ((EditText) block.findViewById(R.id.email_cipher_input)).setText(mailedCode());
        mail.findViewById(R.id.btn_next_step).performClick();
        waitForStart(mail, MainFragmentActivity.class);
        assertEquals("u1002", AccountUtils.getAccountName());
    }

    @Test
    public void forgottenPasswordSaysWhenTheRepeatDiffersThenResets() {
        EmailLoginActivity mail = openEmailLogin();
        mail.findViewById(R.id.login_foget).performClick();
        ModifyEmailPasswordActivity reset = Robolectric.buildActivity(ModifyEmailPasswordActivity.class,
                waitForStart(mail, ModifyEmailPasswordActivity.class)).setup().get();
        ((EditText) reset.findViewById(R.id.email_address_input)).setText(MAIL);
        reset.findViewById(R.id.send_verification_code).performClick();
        ((EditText) reset.findViewById(R.id.email_code_input)).setText(mailedCode());
        reset.findViewById(R.id.btn_next).performClick();
        // Polls up to 300 rounds of 20 ms for the second step of the reset form, which appears
        // only after the server accepts the code.
        for (int i = 0; i < 300 && reset.findViewById(R.id.modify_model_2).getVisibility() != View.VISIBLE; i++) {
            idle(20);
        }
        EditText again = reset.findViewById(R.id.email_password_again);
        ((EditText) reset.findViewById(R.id.email_password)).setText("654321");
        // The repeat differs from the first entry by two swapped digits, so the screen shows the
        // mismatch toast checked below.
        again.setText("654312");
        reset.findViewById(R.id.btn_next).performClick();
        assertEquals("两次输入的密码不一致",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString());
        again.setText("654321");
        reset.findViewById(R.id.btn_next).performClick();
        // A successful reset returns to the e-mail login screen.
        waitForStart(reset, EmailLoginActivity.class);
    }

    private static String mailedCode() {
        // Polls up to 300 rounds of 20 ms until the server holds a "mail" code for the address; if
        // it is still null after that, assertNotNull fails the test.
        for (int i = 0; i < 300 && server.Store.get().code(MAIL, "mail") == null; i++) {
            idle(20);
        }
        String code = server.Store.get().code(MAIL, "mail");
        assertNotNull(code);
        return code;
    }

    private static EmailLoginActivity openEmailLogin() {
        // Builds the login page, taps its e-mail entry and then builds EmailLoginActivity from the
        // intent the tap started, because Robolectric records started activities but does not
        // launch them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.way_e_mail).performClick();
        return Robolectric.buildActivity(EmailLoginActivity.class,
                waitForStart(login, EmailLoginActivity.class)).setup().get();
    }
}
