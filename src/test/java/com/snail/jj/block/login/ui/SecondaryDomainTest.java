/*
 * Tests the backup domain entered on the login page, from the "more" dialog's set-domain button.
 * Each test builds a fresh login activity and opens the domain page through that menu. It then
 * types a domain and presses set. A domain counts as accepted when the page finishes once its
 * checking dialog closes. Acceptance is then confirmed through the stored value in SpUtils,
 * through AppUrl, and through the forms tab that a sign-in on the company domain shows. Setup
 * skips the intro and grants storage permission. Teardown puts the static default domain back so
 * later tests start from it.
 */
package com.snail.jj.block.login.ui;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.snail.jj.block.contacts.Session.idle;
import static com.snail.jj.block.login.ui.LoginFlowTest.submit;
import static com.snail.jj.block.login.ui.LoginFlowTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backup domain set from the login page's "more" menu: checked against the IM host, then used. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryDomainTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshInstall.pastIntro(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // AppUrl holds the domain statically, so without this reset the domain a test last
        // accepted would carry into the next test.
        AppUrl.setBaseSecondaryDomain("workchat.example");
    }

    @Test
    public void switchingToTheCompanyDomainShowsTheFormsTabAndAnUnknownDomainIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SecondaryDomainActivity domain = openDomainPage(login);
        // Before any change, the field is filled with the domain currently in use.
        assertEquals("workchat.example", ((EditText) domain.findViewById(R.id.et_domain)).getText().toString());
        assertTrue(set(domain, "company.example"));
        // An accepted domain is persisted, not only held in memory.
        assertEquals("company.example", SpUtils.getInstance().getSecondaryDomain());

        // the sign-in now goes to ssojj.company.example over https
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                submit(login, "13800000001", "123456", MainFragmentActivity.class)).setup().get();
        // The forms tab is asserted only after a sign-in made while the company domain is set.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_form).getVisibility());

        // A second, fresh login activity opens its own domain page for the refusal check.
        SecondaryDomainActivity unknown = openDomainPage(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertFalse(set(unknown, "nowhere.example"));
        // The refused domain leaves the stored value as the last accepted one.
        assertEquals("company.example", SpUtils.getInstance().getSecondaryDomain());
        assertTrue(AppUrl.isDefaultDomain());

        // The same page, still open after the refusal, is reused; a domain it accepts makes
        // isDefaultDomain report false.
        assertTrue(set(unknown, "workchat.example"));
        assertFalse(AppUrl.isDefaultDomain());
    }

    /**
     * Clicks "more", then the set-domain button in the dialog that click shows. It builds the
     * domain activity from the intent waitForStart reports the login activity started.
     */
    private static SecondaryDomainActivity openDomainPage(LoginActivity login) {
        login.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_domain).performClick();
        return Robolectric.buildActivity(SecondaryDomainActivity.class,
                waitForStart(login, SecondaryDomainActivity.class)).setup().get();
    }

    /** Types the domain, presses set and waits for the check; true when the page closed (accepted). */
    private static boolean set(SecondaryDomainActivity page, String domain) {
        ((EditText) page.findViewById(R.id.et_domain)).setText(domain);
        page.findViewById(R.id.btn_domain_set).performClick();
        // The check runs behind a dialog, so the loop idles in rounds of idle(20) while the latest
        // dialog is still showing. It is capped at 200 rounds, so a dialog that never closes
        // cannot hang the test.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            idle(20);
        }
        // One more idle after the dialog closes lets the page handle the check's outcome before
        // isFinishing is read.
        idle(20);
        return page.isFinishing();
    }
}
