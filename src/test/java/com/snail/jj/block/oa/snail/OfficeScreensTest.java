/*
 * Exercises the office screens: canteen ordering, own attendance, the web page host with its
 * JavaScript bridge and its certificate and page-dialog handling, the notices, the forum's thread,
 * report and posting flows, the training QR sign-in and the self query card. Each test signs in
 * through Session, either directly or inside appsTab. It then starts a screen from an intent it
 * builds, or taps the tab and starts the activity whose intent Session.waitForStart returns.
 * Results that arrive later are awaited with Session.until polls on view text or state.
 * Robolectric shadows supply the dialogs, Wi-Fi scan results, WebView clients and activity results
 * the screens use.
 */
package com.snail.jj.block.oa.snail;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.oa.snail.ui.Canteen.CTChooseDialogActivity;
import com.snail.jj.block.oa.snail.ui.FormJSInterface;
import com.snail.jj.block.oa.snail.ui.Canteen.CTMainActivity;
import com.snail.jj.block.oa.snail.ui.MipcaActivityCapture;
import com.snail.jj.block.oa.snail.ui.NoticeActivity;
import com.snail.jj.block.oa.snail.ui.ResultOfScanActivity;
import com.snail.jj.block.oa.snail.ui.SelfAttendance.SAMainActivity;
import com.snail.jj.block.oa.snail.ui.SelfQueryCard.SQCMainActivity;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.block.snailbar.BarDetailActivity;
import com.snail.jj.block.snailbar.BarPostToActivity;
import com.snail.jj.block.snailbar.BarReportActivity;
import com.snail.jj.block.snailbar.BarWriteActivity;
import com.snail.jj.block.snailbar.SnailBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 9: canteen ordering, the own attendance, the QR training sign-in, the self query card, the notices and the forum. */
@RunWith(RobolectricTestRunner.class)
public class OfficeScreensTest {

    @Test
    public void canteenOrdersAMealChosenInTheOrderDialog() {
        // Signs in first so the canteen's requests run as the default test user.
        Session.login();
        CTMainActivity canteen = Session.start(CTMainActivity.class, new Intent(Session.app(), CTMainActivity.class));
        // no place saved yet: the place dialog comes first
        Session.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), canteen.getString(R.string.canteen_171));
        View root = canteen.getWindow().getDecorView();
        Session.until(() -> Session.text(root, "红烧肉套餐") != null);
        // red_img is the order tab's dot; it must be hidden before ordering so the final wait
        // shows the order made it appear.
        assertEquals(View.INVISIBLE, canteen.findViewById(R.id.red_img).getVisibility());

        View row = Session.text(root, "红烧肉套餐");
        // Climbs from the dish's text up the parents to the row holding ct_button, so the order
        // button of that dish is pressed and not one from another row.
        while (row.findViewById(R.id.ct_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.ct_button).performClick();
        Intent choose = Session.waitForStart(CTChooseDialogActivity.class);
        // The choose dialog is an activity, started here from the intent the canteen sent.
        CTChooseDialogActivity dialog = Session.start(CTChooseDialogActivity.class, choose);
        dialog.findViewById(R.id.ct_dlg_order_btn).performClick();
        assertTrue(dialog.isFinishing());
        // Robolectric does not pass the dialog's result back on its own, so the test delivers it
        // to the canteen as the answer to the choose intent.
        shadowOf(canteen).receiveResult(choose, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        // the order reached the server: the reloaded data carries it and the order tab shows its dot
        Session.until(() -> canteen.findViewById(R.id.red_img).getVisibility() == View.VISIBLE);
    }

    @Test
    public void attendanceCountsTheMonthsRecords() {
        // Signs in as a user whose month of records yields the no-card and late counts both
        // starting with 1.
        Session.login("13800000003", "123456");
        SAMainActivity attendance = Session.start(SAMainActivity.class, new Intent(Session.app(), SAMainActivity.class));
        TextView noCard = attendance.findViewById(R.id.oa_sa_nocard_tv);
        TextView late = attendance.findViewById(R.id.oa_sa_late_tv);
        // Waits on the no-card count only; the late count is read once after, since the same load
        // fills both views.
        Session.until(() -> noCard.getText().toString().startsWith("1"));
        assertTrue(late.getText().toString().startsWith("1"));
    }

    @Test
    public void officeWifiPickedFromTheScanGoesBackToTheAttendancePage() {
        Session.login();
        // Opens the web page host as the tiro area page type, the page that carries the attendance
        // bridge.
        Intent open = new Intent(Session.app(), WebViewActivity.class).putExtra("url", AppUrl.TIRO_AREA)
                .putExtra("type", WebViewActivity.TIRO_AREA);
        WebViewActivity page = Session.start(WebViewActivity.class, open);
        WebView web = page.findViewById(R.id.web_view);
        // the page asks for the office Wi-Fi through the bridge, naming its callback
        ((FormJSInterface) shadowOf(web).getJavascriptInterface("jj")).showWifi("attendance.setWifi");
        AddWifiActivity scan = Session.start(AddWifiActivity.class, Session.waitForStart(AddWifiActivity.class));
        WifiManager wifi = (WifiManager) Session.app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The scan screen must have switched Wi-Fi on by the time it is started.
        assertTrue(wifi.isWifiEnabled());
        // Two networks are fed to the shadow WifiManager, then the scan-results broadcast tells
        // the screen to read them; idling lets the receiver run.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("SNAIL-OFFICE", "aa:bb:cc:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("SNAIL-GUEST", "aa:bb:cc:00:00:02", "", -60, 2437)));
        Session.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Session.idle(100);
        View list = scan.findViewById(R.id.lv_wifi);
        Session.until(() -> Session.text(list, "SNAIL-OFFICE") != null);
        // Confirm stays disabled until a network is picked from the list.
        assertTrue(!scan.findViewById(R.id.btn_confirm).isEnabled());
        Session.click(list, "SNAIL-OFFICE");
        scan.findViewById(R.id.btn_confirm).performClick();
        assertTrue(scan.isFinishing());
        Session.idle(100);
        // The answer goes back as a javascript: URL calling the named callback with the picked
        // network's BSSID; the other network's name must be absent, so only the selection is sent.
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:attendance.setWifi(") && call.contains("aa:bb:cc:00:00:01")
                && !call.contains("SNAIL-GUEST"));
    }

    @Test
    public void aCertificateErrorStopsTheLoadAndLetsNoInsecureContentIn() {
        Session.login();
        Intent open = new Intent(Session.app(), WebViewActivity.class).putExtra("url", AppUrl.TIRO_AREA)
                .putExtra("type", WebViewActivity.TIRO_AREA);
        WebView web = Session.start(WebViewActivity.class, open).findViewById(R.id.web_view);
        List<String> answers = new ArrayList<>();
        // The handler only records which answer the page's client gives, so the test can see the
        // choice.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // An untrusted-certificate error with no certificate is raised directly on the
        // WebViewClient; cancel must be the single answer, with no proceed.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, AppUrl.TIRO_AREA));
        assertEquals(Arrays.asList("cancel"), answers);
        // The page must not be set to always allow mixed content.
        assertNotEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void pageDialogsClosedWithBackStillAnswerThePage() {
        Session.login();
        Intent open = new Intent(Session.app(), WebViewActivity.class).putExtra("url", AppUrl.TIRO_AREA)
                .putExtra("type", WebViewActivity.TIRO_AREA);
        WebView web = Session.start(WebViewActivity.class, open).findViewById(R.id.web_view);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Each JsResult built here reports into answered when it is confirmed or cancelled, so the
        // list shows which page dialogs got an answer.
        List<JsResult> answered = new ArrayList<>();
        // the page's alert(), then its confirm(), each closed with the back key
        JsResult alert = new JsResult(answered::add);
        // A true return means the client shows its own dialog; closing it with back must still
        // answer the alert, or the page would stay waiting.
        assertTrue(chrome.onJsAlert(web, AppUrl.TIRO_AREA, "已打卡", alert));
        ShadowDialog.getLatestDialog().onBackPressed();
        Session.idle(50);
        assertEquals(Arrays.asList(alert), answered);
        JsResult confirm = new JsResult(answered::add);
        assertTrue(chrome.onJsConfirm(web, AppUrl.TIRO_AREA, "确定离开？", confirm));
        ShadowDialog.getLatestDialog().onBackPressed();
        Session.idle(50);
        // A confirm closed with back counts as cancelled, not accepted.
        assertTrue(shadowOf(confirm).wasCancelled());
        // prompt() is left to the WebView's own dialog, unanswered until the user types
        assertFalse(chrome.onJsPrompt(web, AppUrl.TIRO_AREA, "备注", "", new JsPromptResult(answered::add)));
        assertEquals(1, answered.size());
    }

    @Test
    public void noticesListOpensTheArticlePage() {
        Session.login();
        NoticeActivity notices = Session.start(NoticeActivity.class, new Intent(Session.app(), NoticeActivity.class));
        View root = notices.getWindow().getDecorView();
        // The notice title appears only after the list loads from the server, so the test waits
        // before tapping it.
        Session.until(() -> Session.text(root, "元旦放假通知") != null);
        Session.click(root, "元旦放假通知");
        Intent page = Session.waitForStart(WebViewActivity.class);
        // The article page opens with the NOTICE type and a URL pointing at article.html.
        assertTrue(page.getStringExtra("url").contains("article.html"));
        assertEquals(WebViewActivity.NOTICE, page.getIntExtra("type", 0));
    }

    @Test
    public void forumThreadShowsItsSubjectAndAReplyIsReportedWithItsBoardThreadAndPost() {
        Session.login();
        // Opens thread 101 by its id in the KEY_EXTRA_NAME extra.
        Intent open = new Intent(Session.app(), BarDetailActivity.class).putExtra(BarDetailActivity.KEY_EXTRA_NAME, "101");
        BarDetailActivity thread = Session.start(BarDetailActivity.class, open);
        View root = thread.getWindow().getDecorView();
        // The subject shows as the bracketed thread type followed by the title.
        Session.until(() -> Session.text(root, "【美食】 园区附近有什么好吃的？") != null);
        Session.until(() -> Session.text(root, "星湖街那家面馆不错。") != null);
        View row = Session.text(root, "星湖街那家面馆不错。");
        // Climbs from the reply's text to the row holding its iv_more button, so the menu belongs
        // to that reply.
        while (row.findViewById(R.id.iv_more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_more).performClick();
        // In the reply menu, the item with id phonefrom_email is the one that leads to the report
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.phonefrom_email).performClick();
        Intent report = Session.waitForStart(BarReportActivity.class);
        // The report carries board 11, thread 101 and the reply's post 1002.
        assertEquals("11", report.getStringExtra(BarReportActivity.REPORT_FID));
        assertEquals("101", report.getStringExtra(BarReportActivity.REPORT_TID));
        assertEquals("1002", report.getStringExtra(BarReportActivity.REPORT_PID));

        BarReportActivity screen = Session.start(BarReportActivity.class, report);
        // Picking a reason in the radio group copies its text into tv_msg, which is what gets
        // sent.
        Session.text(screen.findViewById(R.id.radioGroup), "广告垃圾").performClick();
        assertEquals("广告垃圾", ((TextView) screen.findViewById(R.id.tv_msg)).getText().toString());
        // Sending the report; the screen only finishes once the server accepts it.
        screen.findViewById(R.id.actionbar_menu_txt).performClick();
        // the stand-in accepts only a post of the thread, in the thread's board
        Session.until(screen::isFinishing);
    }

    @Test
    public void aThreadThatIsGoneShowsAnEmptyPageCount() {
        Session.login();
        // No thread 999 exists on the server.
        Intent open = new Intent(Session.app(), BarDetailActivity.class).putExtra(BarDetailActivity.KEY_EXTRA_NAME, "999");
        BarDetailActivity thread = Session.start(BarDetailActivity.class, open);
        TextView pages = thread.findViewById(R.id.tv_pages);
        Session.until(() -> pages.getText().length() > 0);
        // The page counter still gets filled for a missing thread and reads 0/0 with its unit,
        // rather than staying blank.
        assertEquals("0/0\u9875", pages.getText().toString());
    }

    @Test
    public void aThreadPostedToABoardShowsInTheBoardsList() {
        // Reaches the forum through the apps tab as a user would.
        Session.click(appsTab(Session.PHONE), "论坛");
        SnailBarActivity bar = Session.start(SnailBarActivity.class, Session.waitForStart(SnailBarActivity.class));
        View top = bar.getWindow().getDecorView();
        // the forum's categories come as tabs, each with its boards
        Session.until(() -> Session.text(top, "公司生活") != null);
        Session.click(top, "公司生活");
        Session.until(() -> Session.text(top, "【美食】 园区附近有什么好吃的？") != null);
        // A second board of the same category is listed alongside the first.
        assertTrue(Session.text(top, "运动健身") != null);

        // The write button opens the board picker first.
        top.findViewById(R.id.iv_write).performClick();
        BarPostToActivity boards = Session.start(BarPostToActivity.class, Session.waitForStart(BarPostToActivity.class));
        View list = boards.findViewById(R.id.bar_expand_list);
        // The first tap expands the category and the second picks the board in it.
        Session.click(list, "公司生活");
        Session.click(list, "吃喝玩乐");
        BarWriteActivity write = Session.start(BarWriteActivity.class, Session.waitForStart(BarWriteActivity.class));
        // the board's thread types: one must be picked
        Session.until(() -> {
            write.findViewById(R.id.tv_type).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.gv_types) != null;
        });
        Session.click(ShadowDialog.getLatestDialog().findViewById(R.id.gv_types), "活动");
        ((TextView) write.findViewById(R.id.et_title)).setText("周末羽毛球约起");
        ListView content = write.findViewById(R.id.ls);
        Session.text(content, "");
        ((TextView) content.getChildAt(0).findViewById(R.id.et_content)).setText("周六下午三点园区体育馆，欢迎报名");
        write.findViewById(R.id.actionbar_menu_txt).performClick();
        // The write screen finishing shows the post was accepted.
        Session.until(write::isFinishing);
        // the board's list reloads from the server and shows the new thread
        Session.until(() -> Session.text(top, "【活动】 周末羽毛球约起") != null);
    }

    @Test
    public void scanningATrainingCodeFromTheAppsTabSignsTheTraineeIn() {
        // Camera permission is granted up front so the capture screen can open.
        shadowOf(Session.app()).grantPermissions(Manifest.permission.CAMERA);
        // Signs in as another test user, whose apps tab includes the training sign-in.
        View apps = appsTab("13800000006");
        Session.click(apps, "培训签到");
        Intent scan = Session.waitForStart(MipcaActivityCapture.class);
        MipcaActivityCapture capture = Session.start(MipcaActivityCapture.class, scan);
        // what the camera decoder hands over for the training's QR code
        capture.handleDecode(new Result("TRAIN-2026-12", null, null, BarcodeFormat.QR_CODE), null);
        ResultOfScanActivity result = Session.start(ResultOfScanActivity.class, Session.waitForStart(ResultOfScanActivity.class));
        View list = result.findViewById(R.id.result_code_scan);
        // The result list becomes visible only after the server answers the sign-in.
        Session.until(() -> list.getVisibility() == View.VISIBLE);
        assertTrue(Session.text(list, result.getString(R.string.train_sign_result_sucess)) != null);
    }

    @Test
    public void selfQueryCardFromTheAppsTabShowsBankAndInsurance() {
        Session.click(appsTab(Session.PHONE), "个人卡片");
        SQCMainActivity card = Session.start(SQCMainActivity.class, Session.waitForStart(SQCMainActivity.class));
        View root = card.getWindow().getDecorView();
        // Waits for the bank row; the insurance row is expected from the same load.
        Session.until(() -> Session.text(root, "招商银行苏州分行") != null);
        assertTrue(Session.text(root, "医疗保险") != null);
    }

    /** Logs in, opens the office apps tab and waits for the enterprise's apps. */
    static View appsTab(String phone) {
        // Starts the main screen with the login intent for the given phone and the shared test
        // password.
        MainFragmentActivity main = Session.start(MainFragmentActivity.class, Session.login(phone, "123456"));
        main.findViewById(R.id.tab_oa).performClick();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // Takes the fragment at the pager's current item from its MainViewpager adapter, which
        // must be the OA fragment after the tab tap.
        Fragment oa = ((MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals(OAFragment.class, oa.getClass());
        // Waits for 个人卡片 as the sign that the enterprise's apps have loaded before the view is
        // handed to callers.
        Session.until(() -> Session.text(oa.getView(), "个人卡片") != null);
        return oa.getView();
    }
}
