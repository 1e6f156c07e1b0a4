/*
 * Logs in through LoginActivity against the test server and follows the started intents. A correct
 * phone and password reach MainFragmentActivity at tab 0. A relaunch of GuideActivity then asks
 * LoginActivity for auto-login. Repeated failures count up until the next press starts the captcha
 * service. submit and waitForStart are shared with the other login tests. waitForStart drains the
 * activity's started-intent queue, so intents skipped while waiting are gone for later calls.
 */
package com.snail.jj.block.login.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.ui.fragment.ContactFragment;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.service.ValidateIntentService;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.snail.jj.block.contacts.Session.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone and password login against the stand-in server, into the main screen; relaunch with the
 * saved account; wrong passwords or an unknown number and the captcha that follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Registered on the server as u1001 with the password 123456.
     */
    private static final String PHONE = "13800000001";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshInstall.pastIntro(app);
    }

    @Test
    public void passwordLoginOpensTheMainScreenWithItsTabs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent main = submit(login, PHONE, "123456", MainFragmentActivity.class);
        // A default of -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(0, main.getIntExtra("key_main_fragment_position", -1));
        assertEquals("u1001", AccountUtils.getAccountName());
        assertTrue(login.isFinishing());
        // the password went over https, though workchat.example is not the default domain
        assertEquals("https", server.Store.get().settings("server", "ticketSchemes").get("+86" + PHONE).getAsString());

        // Builds the main screen from the intent LoginActivity started, because Robolectric
        // records that intent but does not launch it.
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        MainViewpager adapter = (MainViewpager) pager.getAdapter();
        // workchat.example is not the default domain: no forms tab
        assertEquals(4, adapter.getCount());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.tab_form).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_chat).isSelected());

        activity.findViewById(R.id.tab_contact).performClick();
        // Gives the pager 200 ms to change page before the current item is read.
        idle(200);
        // Compares against the adapter's own index for ContactFragment rather than a fixed number,
        // since the tab count depends on the domain.
        assertEquals(adapter.getPositionByFragment(ContactFragment.class), pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_contact).isSelected());
        Fragment shown = adapter.getItem(pager.getCurrentItem());
        assertNotNull(shown.getView());
    }

    @Test
    public void relaunchWithTheSavedAccountLogsInByItself() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, PHONE, "123456", MainFragmentActivity.class);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The account saved by the login above makes GuideActivity ask for auto-login.
        Intent auto = waitForStart(guide, LoginActivity.class);
        assertTrue(auto.getBooleanExtra("key_auto_login", false));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, auto).setup().get();
        Intent main = waitForStart(again, MainFragmentActivity.class);
        assertEquals(0, main.getIntExtra("key_main_fragment_position", -1));
    }

    @Test
    public void wrongPasswordOrUnknownAccountShowsTheServersErrorAndTheFourthTryAsksForACaptcha() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // Clears the previous toast so the polling below sees only this try's toast.
            ShadowToast.reset();
            // the first try is a number the server does not know
            type(login, i == 0 ? "13912345678" : PHONE, "wrong-" + i);
            login.findViewById(R.id.login).performClick();
            Toast toast = null;
            // Waits up to 300 rounds of 20 ms for the server's answer.
            for (int t = 0; t < 300 && toast == null; t++) {
                idle(20);
                toast = ShadowToast.getLatestToast();
            }
            assertNotNull(toast);
            TextView text = toast.getView().findViewById(R.id.tv_toast_message);
            // Try 0 uses the unknown number and expects login_error_4; tries 1 and 2 use a wrong
            // password and expect login_error_3.
            assertEquals(app.getString(i == 0 ? R.string.login_error_4 : R.string.login_error_3), text.getText().toString());
        }
        // All three failures are counted, including the unknown number.
        assertEquals(3, SpUtils.getInstance().getLoginErrorTimes());

        // On the fourth press, three recorded errors make the screen start ValidateIntentService.
        // Every started service is drained and any match passes the check.
        login.findViewById(R.id.login).performClick();
        boolean captcha = false;
        Intent service;
        while ((service = shadowOf(login).getNextStartedService()) != null) {
            captcha |= ValidateIntentService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(captcha);
    }

    private static void type(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.account_passwoed)).setText(password);
    }

    /** Types the account, presses login and waits until the screen of the given class is started. */
    static Intent submit(Activity login, String phone, String password, Class<?> target) {
        type(login, phone, password);
        login.findViewById(R.id.login).performClick();
        return waitForStart(login, target);
    }

    static Intent waitForStart(Activity from, Class<?> target) {
        // Runs up to 1000 rounds of 20 ms, about 20 seconds of looper time. Each round drains
        // every intent started since the last poll and returns the first whose component class is
        // target. Intents with no component or for another class are discarded.
        for (int i = 0; i < 1000; i++) {
            idle(20);
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        throw new AssertionError("not started: " + target.getSimpleName());
    }
}
