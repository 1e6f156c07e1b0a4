/*
 * Tests which screen GuideActivity opens next, based on the saved settings. Without consent it
 * shows the protocol dialog and starts nothing; accepting stores consent and moves to
 * SelectActivity, while declining finishes it. With consent and only a phone number it opens
 * LoginActivity without auto-login. A saved account whose token the server rejects also falls back
 * to the plain login. Each test starts from FreshInstall.reset and reads launches from
 * Robolectric's started-activity record after advancing the main looper.
 */
package com.snail.jj.block.login.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher: privacy consent, then the login chooser, the login page or auto-login.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the saved account and consent; pastIntro is not used, so the consent dialog still
        // appears.
        FreshInstall.reset(app);
    }

    @Test
    public void firstRunAsksConsentThenOpensLoginChooser() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.protocol_content)).getText().toString();
        assertTrue(text.contains(app.getString(R.string.user_agreement)));
        assertTrue(text.contains(app.getString(R.string.protocol_2)));
        // Nothing may start while the dialog is showing.
        assertNull(shadowOf(guide).getNextStartedActivity());

        dialog.findViewById(R.id.protocol_ensure).performClick();
        assertTrue(SpUtils.getInstance().isProtocolAgree());
        // Advances the main looper by two seconds so that delayed moves to the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void declinedConsentClosesTheAppWithoutGoingOn() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.protocol_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(guide.isFinishing());
        assertFalse(SpUtils.getInstance().isProtocolAgree());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void agreedConsentIsNotAskedAgainAndAKnownPhoneGoesToThePhoneLogin() {
        SpUtils.getInstance().setProtocol(true);
        AccountUtils.saveUserPhoneNum("13800000001");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // getLatestDialog returns null because no dialog was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("key_auto_login", false));
    }

    @Test
    public void savedAccountWithARejectedTicketGoesToLoginInsteadOfAutoLogin() throws InterruptedException {
        // Only this test starts the server, which is needed to validate the token.
        server.StubServer.ensureStarted();
        SpUtils.getInstance().setProtocol(true);
        AccountUtils.saveAccountName("u1001");
        AccountUtils.saveUserPhoneNum("13800000001");
        SpUserUtils.getInstance().init(app);
        // The org time and token make the account look signed in, so GuideActivity validates the
        // token instead of going straight to the login.
        SpUserUtils.getInstance().setOrgOperateTime("1");
        SpUserUtils.getInstance().setToken("no-such-ticket");

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Intent next = null;
        // The check finishes off the main thread, so each of up to 200 rounds advances the looper
        // 100 ms and also sleeps 20 ms of real time.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(guide).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("key_auto_login", false));
    }
}
