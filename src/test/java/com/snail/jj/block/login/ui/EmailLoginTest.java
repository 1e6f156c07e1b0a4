package com.snail.jj.block.login.ui;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.snail.jj.block.contacts.Session.idle;
import static com.snail.jj.block.login.ui.LoginFlowTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** E-mail login from the login page's e-mail entry, with the password and with a mailed code. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    private static final String MAIL = "lina@company.example";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshInstall.pastIntro(app);
    }

    @Test
    public void passwordModeOpensTheMainScreen() {
        EmailLoginActivity mail = openEmailLogin();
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
        mail.findViewById(R.id.login_SMS_verification).performClick();
        View block = mail.findViewById(R.id.verification_mode);
        assertEquals(View.VISIBLE, block.getVisibility());
        ((EditText) block.findViewById(R.id.email_address_input)).setText(MAIL);
        mail.findViewById(R.id.send_verification_code).performClick();
        for (int i = 0; i < 300 && server.Store.get().code(MAIL, "mail") == null; i++) {
            idle(20);
        }
        String code = server.Store.get().code(MAIL, "mail");
        assertNotNull(code);
        ((EditText) block.findViewById(R.id.email_cipher_input)).setText(code);
        mail.findViewById(R.id.btn_next_step).performClick();
        waitForStart(mail, MainFragmentActivity.class);
        assertEquals("u1002", AccountUtils.getAccountName());
    }

    private static EmailLoginActivity openEmailLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.way_e_mail).performClick();
        return Robolectric.buildActivity(EmailLoginActivity.class,
                waitForStart(login, EmailLoginActivity.class)).setup().get();
    }
}
