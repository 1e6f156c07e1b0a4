/*
 * Walks the personal settings screens against the server store. It covers notice and
 * do-not-disturb preferences, language with logout and the English login page, a version check
 * without network, and privacy together with the disturb mode. It also covers phone change,
 * password change by SMS code, the enterprise theme, the about page and log upload. Each test
 * first logs in through Session.login, which resets the store on a test's first login, so server
 * changes do not carry over between tests. The theme test also restores the colour itself in a
 * finally block. A click only records a start intent, so each opened screen is taken with
 * waitForStart and built with Session.start.
 */
package com.snail.jj.block.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleto.webrtc.service.sdk.helper.LogOperatorHelper;
import com.google.gson.JsonObject;
import com.snail.http.client.ClientFactory;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.login.ui.help.PhoneLayout;
import com.snail.jj.block.login.ui.register.VerificationCodeActivity;
import com.snail.jj.block.login.util.LoginModeUtils;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.block.personal.ui.activity.AboutActivity;
import com.snail.jj.block.personal.ui.activity.HelpAndImproveActivity;
import com.snail.jj.block.personal.ui.activity.LanguageActivity;
import com.snail.jj.block.personal.ui.activity.NewMessageDisturbActivity;
import com.snail.jj.block.personal.ui.activity.NewsSetupActivity;
import com.snail.jj.block.personal.ui.activity.PrivacyActivity;
import com.snail.jj.block.personal.ui.activity.SetPasswordActivity;
import com.snail.jj.block.personal.ui.activity.SetPhoneNumActivity;
import com.snail.jj.block.personal.ui.activity.SetResultActivity;
import com.snail.jj.block.personal.ui.activity.SystemSetupActivity;
import com.snail.jj.block.personal.ui.activity.ThemeSetActivity;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.net.http.HttpCallback;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestUpload;
import com.snail.jj.net.http.bean.result.ResultUpload;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.service.SaveLogIntentService;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.SpUserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the settings hub and its screens: notices, do-not-disturb, privacy, language, phone, password, theme, about, help, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void noticeSwitchDoNotDisturbLanguageAndLogout() {
        Session.login();
        SystemSetupActivity setup = Session.start(SystemSetupActivity.class, new Intent(Session.app(), SystemSetupActivity.class));

        setup.findViewById(R.id.system_new_tip).performClick();
        // The click only records the start; Session.start builds the settings screen from that
        // recorded intent.
        NewsSetupActivity news = Session.start(Session.waitForStart(NewsSetupActivity.class));
        View sound = news.findViewById(R.id.news_setup_radio2);
        // The sound switch may begin on or off, so the test flips it and checks that the
        // preference follows, with true as the default read. For example, if it began unselected,
        // the stored key_warning_tone must become true.
        boolean before = sound.isSelected();
        sound.performClick();
        Session.until(() -> sound.isSelected() != before);
        assertEquals(!before, SpUserUtils.getInstance().get("key_warning_tone", true));

        news.findViewById(R.id.news_setup_radio5).performClick();
        NewMessageDisturbActivity disturb = Session.start(Session.waitForStart(NewMessageDisturbActivity.class));
        // The night option must store "2" under key_message_disturb. The all-day option in the
        // privacy test stores "1", and "0" is the default read when nothing is stored.
        disturb.findViewById(R.id.ly_disturb_open_night).performClick();
        Session.until(() -> "2".equals(SpUserUtils.getInstance().get("key_message_disturb", "0")));
        // The night option's check mark must be shown once the mode is saved.
        assertEquals(View.VISIBLE, disturb.findViewById(R.id.iv_open_night).getVisibility());

        setup.findViewById(R.id.system_language).performClick();
        LanguageActivity language = Session.start(Session.waitForStart(LanguageActivity.class));
        language.findViewById(R.id.radio_english).performClick();
        // The English radio takes effect only when the action bar's menu text is tapped, which
        // stores language index 1.
        language.findViewById(R.id.actionbar_menu_txt).performClick();
        assertEquals(1, SpUserUtils.getInstance().get("key_language", -1));
        // Saving the language starts the main screen again, which must appear in the started
        // queue.
        Session.waitForStart(MainFragmentActivity.class);

        setup.findViewById(R.id.system_quit).performClick();
        // Quit starts whichever login page LoginModeUtils names and must finish the settings
        // screen.
        Intent loginPage = Session.waitForStart(LoginModeUtils.getLoginPage());
        assertTrue(setup.isFinishing());
        // at the next start the app opens the user's settings again: its login page reads in English
        SpUserUtils.getInstance().init(Session.app());
        // The logout only recorded the login page's intent, so it is built here to check its
        // texts.
        Activity login = Session.start(loginPage);
        // The button and password hint must read in English, matching the language stored above.
        assertEquals("Log in", ((TextView) login.findViewById(R.id.login)).getText().toString());
        assertEquals("Enter your password", ((TextView) login.findViewById(R.id.account_passwoed)).getHint().toString());
        login.findViewById(R.id.country_region).performClick();
        // The region dialog's America button must set the region text, also in English.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_america).performClick();
        assertEquals("United States", ((TextView) login.findViewById(R.id.country_region)).getText().toString());
    }

    @Test
    public void aVersionCheckThatCannotReachTheServerTakesItsLoadingDialogAway() {
        Session.login();
        SystemSetupActivity setup = Session.start(SystemSetupActivity.class, new Intent(Session.app(), SystemSetupActivity.class));
        // the network is gone: the domain's host names resolve no more
        AppUrl.setBaseSecondaryDomain("offline.example");
        ClientFactory.clear();
        // The finally restores the usual domain and clears ClientFactory again, so a failed
        // assertion still leaves the next test on the normal domain.
        try {
            setup.findViewById(R.id.system_update).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog must already be showing right after the click, before the request
            // fails.
            assertTrue(loading.isShowing());
            // The failed request must close it; until throws after about 1500 polls if it stays
            // open.
            Session.until(() -> !loading.isShowing());
        } finally {
            AppUrl.setBaseSecondaryDomain("workchat.example");
            ClientFactory.clear();
        }
    }

    @Test
    public void thePrivacySwitchKeepsTheDoNotDisturbModeOnTheServer() {
        Session.login();
        NewMessageDisturbActivity disturb = Session.start(NewMessageDisturbActivity.class,
                new Intent(Session.app(), NewMessageDisturbActivity.class));
        // The all-day option stores "1", which the privacy update below must send along unchanged.
        disturb.findViewById(R.id.ly_disturb_open).performClick();
        Session.until(() -> "1".equals(SpUserUtils.getInstance().get("key_message_disturb", "0")));

        PrivacyActivity privacy = Session.start(PrivacyActivity.class, new Intent(Session.app(), PrivacyActivity.class));
        View open = privacy.findViewById(R.id.iv_public_info);
        boolean before = open.isSelected();
        open.performClick();
        Session.until(() -> open.isSelected() != before);
        JsonObject settings = server.Store.get().settings(Session.ME, "app");
        // The stored privacyType follows the toggle: a switch that was selected before must end as
        // "0", and one that was not as "1".
        assertEquals(before ? "0" : "1", settings.get("privacyType").getAsString());
        // dsturbType must still hold "1", so the privacy change carries the disturb mode chosen
        // above.
        assertEquals("1", settings.get("dsturbType").getAsString());
    }

    @Test
    public void aTakenPhoneNumberShowsTheServersReasonAndAFreeOneGoesToItsSmsCodeCheck() {
        Session.login();
        SetPhoneNumActivity phone = Session.start(SetPhoneNumActivity.class, new Intent(Session.app(), SetPhoneNumActivity.class));
        PhoneLayout layout = phone.findViewById(R.id.phone_layout);
        layout.setPhoneNumber("13800000002");
        View next = phone.findViewById(R.id.btn_next);
        // Next is enabled only once the layout accepts the number, so the click waits for it.
        Session.until(next::isEnabled);
        // Toasts are cleared so that the wait below sees only the toast raised by this click.
        ShadowToast.reset();
        next.performClick();
        Session.until(() -> ShadowToast.getLatestToast() != null);
        // The toast's own layout holds the message view, whose text must be the reason the server
        // gave for the taken number.
        assertEquals("该账号已注册", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString());

        // An unused number this time, which must lead to a confirm dialog instead of a toast.
        layout.setPhoneNumber("13812345678");
        Session.until(next::isEnabled);
        next.performClick();
        // The wait also requires btn_ensure, so an earlier dialog without it is not mistaken for
        // the confirm dialog.
        Session.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure) != null);
        // confirmed, the new number gets its SMS code check
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
        Intent check = Session.waitForStart(VerificationCodeActivity.class);
        // The code check for a phone change is opened with type gs_key, whereas the password
        // change below uses gm_key.
        assertEquals("gs_key", check.getStringExtra("key_verification_code"));
        // endsWith allows whatever the screen puts before the number in this extra.
        assertTrue(check.getStringExtra("key_register_phone_number").endsWith("13812345678"));
        // Starting the code check only confirms that it opens from this intent.
        Session.start(VerificationCodeActivity.class, check);
    }

    @Test
    public void thePasswordIsChangedWithAnSmsCodeAndLeadsBackToTheMainScreen() {
        Session.login();
        SystemSetupActivity setup = Session.start(SystemSetupActivity.class, new Intent(Session.app(), SystemSetupActivity.class));
        setup.findViewById(R.id.system_set_password).performClick();
        // Changing the password goes straight to the code check, with type gm_key.
        Intent toCode = Session.waitForStart(VerificationCodeActivity.class);
        assertEquals("gm_key", toCode.getStringExtra("key_verification_code"));
        VerificationCodeActivity code = Session.start(VerificationCodeActivity.class, toCode);
        View resend = code.findViewById(R.id.resend_verification_code);
        resend.performClick();
        // Resend turning off is awaited before the code is read from the store, so the request it
        // sent has been handled first.
        Session.until(() -> !resend.isEnabled());
        ((EditText) code.findViewById(R.id.verification_code)).setText(server.Store.get().code(Session.PHONE, "gm_key"));
        // The code typed above is the one the store issued for this phone number and type gm_key.
        code.findViewById(R.id.btn_next_step).performClick();

        SetPasswordActivity set = Session.start(Session.waitForStart(SetPasswordActivity.class));
        ((EditText) set.findViewById(R.id.fet_input1)).setText("abc12345");
        ((EditText) set.findViewById(R.id.fet_input2)).setText("abc12345");
        set.findViewById(R.id.btn_next).performClick();
        SetResultActivity done = Session.start(Session.waitForStart(SetResultActivity.class));
        // The server's stored password is checked as soon as the result screen opens.
        assertEquals("abc12345", server.Store.get().user(Session.ME).password);
        done.findViewById(R.id.submit).performClick();
        // The result screen's submit leads back to the main screen.
        Session.waitForStart(MainFragmentActivity.class);
    }

    @Test
    public void anEnterpriseThemeChangedToBlueRestartsTheMainScreenBlue() {
        // The main screen is started from the login's intent so that the theme fetched at login
        // applies to a running screen.
        Session.start(MainFragmentActivity.class, Session.login());
        // the login fetched the enterprise's theme: orange
        Session.until(() -> ThemeManager.getInstance().getTheme() == R.style.OrangeTheme);
        // The store's themes document is keyed by enterprise id. Its colour is changed before the
        // theme screen opens so that the screen finds blue on the server.
        JsonObject theme = server.Store.get().doc("themes").getAsJsonObject()
                .getAsJsonObject(server.Store.get().enterpriseId());
        theme.addProperty("colour", "blue");
        try {
            // Opening the theme screen leads to the main screen starting again, which is taken
            // from the queue and built.
            ThemeSetActivity themes = Session.start(ThemeSetActivity.class, new Intent(Session.app(), ThemeSetActivity.class));
            MainFragmentActivity restarted = Session.start(Session.waitForStart(MainFragmentActivity.class));
            assertEquals(R.style.BlueTheme, ThemeManager.getInstance().getTheme());
            // callGetThemeResId checks that the restarted activity itself was given blue, not only
            // the theme manager.
            assertEquals(R.style.BlueTheme, (int) shadowOf(restarted).callGetThemeResId());
            // The theme list must show the enterprise's row.
            assertNotNull(Session.text(themes.findViewById(R.id.lv_theme), "蜗牛示例科技有限公司"));
        } finally {
            // back to the enterprise's orange, as later logins find it
            theme.addProperty("colour", "orange");
            // The theme is fetched again so that the manager is back on orange before the next
            // test.
            ThemeManager.getInstance().getThemeByNet();
            Session.until(() -> ThemeManager.getInstance().getTheme() == R.style.OrangeTheme);
        }
    }

    @Test
    public void aboutShowsTheVersionAndAgreementAndHelpSendsTheImAndMeetingLogsToTheServer() throws IOException {
        Session.login();
        SystemSetupActivity setup = Session.start(SystemSetupActivity.class, new Intent(Session.app(), SystemSetupActivity.class));
        setup.findViewById(R.id.system_about).performClick();
        AboutActivity about = Session.start(Session.waitForStart(AboutActivity.class));
        // Only the leading "v" of the version label is checked, not any number.
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().startsWith("v"));
        about.findViewById(R.id.tv_user_agreement).performClick();
        Intent agreement = Session.waitForStart(WebViewActivity.class);
        // The agreement opens in the web view from the bundled asset file.
        assertEquals("file:///android_asset/web/agreement.html", agreement.getStringExtra("url"));

        File log = new File(Constants.Files.CHAT_SDK_LOG_PATH, "imLogNew.txt");
        // The log directory either exists already or must be created here.
        assertTrue(log.getParentFile().isDirectory() || log.getParentFile().mkdirs());
        // and a meeting's log, whose path the meeting SDK keeps in its own preferences
        File rtcLog = new File(log.getParentFile(), "ProtoSdklog");
        LogOperatorHelper.getInstance().initContext(Session.app());
        // The context must be set before the meeting SDK helper saves the rtc log's path under the
        // key the upload reads.
        LogOperatorHelper.getInstance().saveLogFilePath("key_need_upload_log_webrtc", rtcLog.getAbsolutePath());
        // The nanoTime suffix makes the content unique to this run, so a file left by an earlier
        // run cannot match.
        String text = "im log " + System.nanoTime();
        for (File f : new File[]{log, rtcLog}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each file's content begins with its own name, so the two uploads can be told
                // apart when read back.
                out.write((f.getName() + text).getBytes(StandardCharsets.UTF_8));
            }
        }
        setup.findViewById(R.id.system_help_improve).performClick();
        HelpAndImproveActivity help = Session.start(Session.waitForStart(HelpAndImproveActivity.class));
        ShadowToast.reset();
        help.findViewById(R.id.tv_send_log).performClick();
        Session.until(() -> ShadowToast.getLatestToast() != null);
        // The toast must carry the upload-succeeded string.
        assertEquals(help.getString(R.string.upload_succed),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString());
        // each saved log is handed to the saving service by the address the file server gave it
        List<String> saved = new ArrayList<>();
        Intent save;
        // Every started service is drained from the queue, so none carry over into later checks.
        while ((save = shadowOf(Session.app()).getNextStartedService()) != null) {
            // earlier services of the login are passed over
            if (SaveLogIntentService.class.getName().equals(save.getComponent().getClassName())) {
                // The address handed to the saving service is opened and its content read back
                // whole.
                try (InputStream in = new URL(save.getStringExtra(SaveLogIntentService.KEY_LOG_URL)).openStream()) {
                    saved.add(new String(readAll(in), StandardCharsets.UTF_8));
                }
            }
        }
        // Both logs' contents must be among the read-back texts; the message prints them all on
        // failure.
        assertTrue(saved.toString(), saved.contains(log.getName() + text) && saved.contains(rtcLog.getName() + text));
    }

    @Test
    public void anotherScreensUploadLeavesAnOpenHelpScreenStanding() throws IOException {
        Session.login();
        // The help screen is opened first, so its listener is registered before the test's own
        // listener below.
        HelpAndImproveActivity help = Session.start(HelpAndImproveActivity.class, new Intent(Session.app(), HelpAndImproveActivity.class));
        // a file sent the way the chat screens send theirs, before the user taps send here
        File file = new File(Constants.Files.CHAT_SDK_LOG_PATH, "other.txt");
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("other".getBytes(StandardCharsets.UTF_8));
        }
        RequestUpload upload = new RequestUpload();
        HttpEntity entity = upload.getHttpEntity();
        // The result's base key is set to the file path, as the chat screens do for their uploads.
        entity.getResult().setBaseKey(file.getAbsolutePath());
        upload.userId = AccountUtils.getAccountName();
        upload.uploadFile = file.getAbsolutePath();
        // a listener added after the screen's hears the same result after it
        boolean[] heard = {false};
        HttpCallback after = new HttpCallback() {
            public void progress(int rate, HttpEntity e) { }
            // Only this upload's entity counts; the |= keeps the flag true once it has been set.
            public void complete(HttpEntity e) { heard[0] |= e == entity; }
            public void cancel(HttpEntity e) { }
        };
        HttpConnTaskManager.getInstance().addHttpCallback(after);
        HttpConnTaskManager.getInstance().start(entity);
        // Once heard is true, the help screen's listener has already received the same result, so
        // its reaction can be checked.
        Session.until(() -> heard[0]);
        // The listener is removed so it does not stay in the singleton manager for later tests.
        HttpConnTaskManager.getInstance().removeCallback(after);
        // The upload must have succeeded, and a result for an upload the help screen did not start
        // must not close that screen.
        assertTrue(((ResultUpload) entity.getResult()).isStateSuccessed() && !help.isFinishing());
    }

    /**
     * Copies the stream into memory in 4096-byte chunks. It stops once read returns no bytes,
     * which is -1 at the end of the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
