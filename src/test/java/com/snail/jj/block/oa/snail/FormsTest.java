/*
 * Tests the forms (OA) feature against the test server as several signed-in users. It covers the
 * forms tab lists and search, and the approver's refuse, transfer, add-approver and send-back
 * actions on FormActivity. It also covers applying through FormApplyActivity, and on the jbpm
 * stack through FormRequestActivity, plus attachment downloads and the download database's upgrade
 * from older table layouts. The UI is driven through Robolectric activities, shadow web views and
 * the "form" JavaScript bridge. Because no script runs, the tests play the page's part by hand:
 * they complete loads, answer evaluateJavascript callbacks and call bridge methods. Server state
 * is read and changed directly through OAService, OAJJService and plain HTTP, using the helpers at
 * the end. Every test runs on the company domain set before it and reset after it.
 */
package com.snail.jj.block.oa.snail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.login.ui.GuideActivity;
import com.snail.jj.block.login.ui.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snail.http.api.server.OAJJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.block.oa.snail.ui.ApplySelectFormActivity;
import com.snail.jj.block.oa.snail.ui.FormRequestActivity;
import com.snail.jj.net.product.bean.WaitApproveFormBean;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.block.oa.snail.bean.Form;
import com.snail.jj.block.oa.snail.ui.DownloadActivity;
import com.snail.jj.block.oa.snail.ui.FormActivity;
import com.snail.jj.block.oa.snail.ui.OpenOAFile.TbsBrowFileActivity;
import com.snail.jj.block.oa.snail.ui.FormApplyActivity;
import com.snail.jj.block.oa.snail.ui.FormListActivity;
import com.snail.jj.block.oa.snail.ui.FormJSInterface;
import com.snail.jj.block.oa.snail.ui.FormParentFragment;
import com.snail.jj.block.oa.snail.ui.FormTabFragment;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.oa.snail.ui.form.adapter.TabFragmentPagerAdapter;
import com.snail.jj.db.download.DownloadDB;
import com.snail.jj.db.download.DownloadDBHelper;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.service.DownloadService;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.OfficeFormUnCheckCountCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 and 3: the forms tab lists the forms waiting for me; on the form page the approver agrees,
 * refuses, transfers, adds an approver or sends the form back a step. Job 4: applying, on both OA stacks.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /** The forms tab shows on the company's own domain only: set it as the domain screen does. */
    @Before
    public void companyDomain() {
        AppUrl.setBaseSecondaryDomain("company.example");
        // The factory is cleared right after the domain changes, here and in teardown alike; keep
        // the two steps together and in this order.
        ClientFactory.clear();
    }

    @After
    public void defaultDomain() {
        // The domain is static state, so it is put back for tests outside this class.
        AppUrl.setBaseSecondaryDomain("workchat.example");
        ClientFactory.clear();
    }

    @Test
    public void formsTabListsWaitingFormsWithUnreadCountAndOpensTheApprovalPage() {
        View root = formsTab("13800000005").getView();
        // The list loads asynchronously; waiting for a known title means the data has arrived
        // before the unread count is read.
        Session.until(() -> Session.text(root, "费用报销") != null);
        assertTrue(OfficeFormUnCheckCountCache.getFormUnReadCount() > 0);

        Session.click(root, "费用报销");
        // Tapping a row starts FormActivity with the row's Form under "form"; the test then starts
        // that activity itself from the captured intent.
        Intent open = Session.waitForStart(FormActivity.class);
        Form form = open.getParcelableExtra("form");
        assertEquals("FIN.FORM.01", form.getFormKind());
        FormActivity detail = Session.start(FormActivity.class, open);
        String url = shadowOf((WebView) detail.findViewById(R.id.form_webview)).getLastLoadedUrl();
        // The approval page is loaded for this exact approval, so its URL must name approve.html
        // and carry the form's approve id.
        assertTrue(url, url.contains("approve.html") && url.contains(form.getApproveId()));
    }

    @Test
    public void theMineAndApprovedPagesLoadWhenFirstShown() {
        View tabs = formsTab("13800000002").getView();
        // Pages of the pager: index 1 is "mine" and index 2 is "approved", matching the tab
        // buttons clicked before each getItem.
        TabFragmentPagerAdapter pages = (TabFragmentPagerAdapter) ((ViewPager) tabs.findViewById(R.id.form_view_pager)).getAdapter();
        tabs.findViewById(R.id.tab_form_approved).performClick();
        // The page's view is read only after its tab was clicked, since the pages load when first
        // shown.
        View approved = pages.getItem(2).getView();
        Session.until(() -> Session.text(approved, "费用报销") != null && Session.text(approved, "加班申请") != null);
        // she applied for nothing: her page says so rather than offering more
        tabs.findViewById(R.id.tab_form_mine).performClick();
        View mine = pages.getItem(1).getView();
        // With no applications, the page shows its empty text instead of a list.
        Session.until(() -> Session.text(mine, "暂无数据") != null);
    }

    @Test
    public void searchOnTheWaitingListFindsFormsByTitleOrApplicantOnly() {
        View root = formsTab("13800000002").getView();
        Session.until(() -> Session.text(root, "请假申请") != null);
        // Starts from the row's title view and climbs parents until reaching the view that holds
        // the search bar, so the search button of this very list is used.
        View list = Session.text(root, "请假申请");
        while (list.findViewById(R.id.search_bar) == null) {
            list = (View) list.getParent();
        }
        list.findViewById(R.id.search_bar).performClick();
        Session.idle(100);
        // The search opens as a dialog with its own input, result list and empty tip.
        Dialog search = ShadowDialog.getLatestDialog();
        EditText input = search.findViewById(R.id.search_input);
        ListView results = search.findViewById(R.id.lv_form_search);
        View empty = search.findViewById(R.id.tv_empty_tip);

        input.setText("请假");
        // The search runs on the keyboard's search action, not on typing, so each query sets the
        // text and then fires that action.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Session.until(() -> Session.text(results, "请假申请") != null);
        // the expense claim she already agreed to is no longer waiting for her
        input.setText("费用报销");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A title that matches a form she already decided on yields nothing: the empty tip shows
        // and no row carries that title.
        Session.until(() -> empty.getVisibility() == View.VISIBLE);
        assertNull(Session.text(results, "费用报销"));
        // The applicant's name finds the same leave request as its title did, and the empty tip is
        // hidden again.
        input.setText("王芳");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Session.until(() -> Session.text(results, "请假申请") != null);
        assertEquals(View.GONE, empty.getVisibility());

        Session.click(results, "请假申请");
        Form form = Session.waitForStart(FormActivity.class).getParcelableExtra("form");
        assertEquals("HCM.FORM.21", form.getFormKind());
    }

    @Test
    public void approvingMovesTheFormFromMyWaitingListToTheNextApprover() {
        // Approval here skips the UI and calls the server API the form page uses.
        Session.login("13800000002", "123456");
        Form leave = find(waiting(), "HCM.FORM.21");
        assertNotNull(leave);

        AtomicReference<String> reply = new AtomicReference<>();
        // The form data sent back is a JSON string holding the form number.
        OAService.formSubmit(host(), leave.getFormKind(), leave.getFormNo(), leave.getApproveId(), leave.getUid(),
                "同意", null, "Y", "{\"FormNo\":\"" + leave.getFormNo() + "\"}", collect(reply));
        Session.until(() -> reply.get() != null);
        // The server reports success as "Code":0 in its JSON reply; the reply is passed as the
        // assertion message to show what came back.
        assertTrue(reply.get(), reply.get().contains("\"Code\":0"));
        // After approval the form leaves this approver's waiting list.
        assertEquals(null, find(waiting(), "HCM.FORM.21"));

        // a second decision by the same approver is refused: the form is no longer hers
        AtomicReference<String> again = new AtomicReference<>();
        OAService.formSubmit(host(), leave.getFormKind(), leave.getFormNo(), leave.getApproveId(), leave.getUid(),
                "同意", null, "Y", "{}", collect(again));
        Session.until(() -> again.get() != null);
        // The second call must not succeed. collect stores "error ..." on a failed request, so
        // both a refusal reply and a request error make this hold.
        assertFalse(again.get(), again.get().contains("\"Code\":0"));

        Session.login("13800000004", "123456");
        // User ...04 is the next approver on this leave request.
        assertNotNull(find(waiting(), "HCM.FORM.21"));
    }

    @Test
    public void refusingOnTheFormPageEndsTheForm() {
        Session.login("13800000002", "123456");
        FormActivity page = open("HCM.FORM.21");
        // Refusing first asks the page for its data; the exact script string is asserted because
        // the page's function expects these arguments.
        page.findViewById(R.id.form_footbar_refuse).performClick();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.form_webview));
        assertEquals("javascript:getFormData(1, undefined, true)", web.getLastEvaluatedJavascript());
        // what the page's getFormData returns, JSON-encoded by the web view
        String formNo = form(page).getFormNo();
        // evaluateJavascript hands back the result JSON-encoded, so the page's JSON text is
        // wrapped once more with Gson to look like a real web view answer.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(
                "{\"FormNo\":\"" + formNo + "\",\"FormData\":\"{}\"}"));
        // With valid data a dialog asks for the reason; tv_ok sends the refusal.
        Dialog choice = ShadowDialog.getLatestDialog();
        ((EditText) choice.findViewById(R.id.et_form_choice)).setText("材料不全");
        choice.findViewById(R.id.tv_ok).performClick();
        // refused: it never reaches the next approver
        assertNull(handedOn(page, "HCM.FORM.21", "13800000004"));
    }

    @Test
    public void aPageCheckFailingOnRefuseShowsItsMessageInsteadOfTheChoice() {
        Session.login("13800000002", "123456");
        FormActivity page = open("HCM.FORM.21");
        page.findViewById(R.id.form_footbar_refuse).performClick();
        // the page's own check fails: getFormData hands back its error text
        shadowOf((WebView) page.findViewById(R.id.form_webview)).getLastEvaluatedJavascriptCallback()
                .onReceiveValue(new Gson().toJson("error:请填写审批意见"));
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.reset_pwd_tv);
        assertNotNull(tips);
        // The dialog shows only the text after the "error:" prefix.
        assertEquals("请填写审批意见", tips.getText().toString());
    }

    @Test
    public void aSingleChoiceConfirmedAsPreselectedReportsThatChoice() {
        Session.login("13800000002", "123456");
        FormActivity page = open("HCM.FORM.21");
        // The bridge is called as the page's script would call it, with "2" as the preselected
        // value.
        bridge(page).showSelector(0, new String[]{"事假", "病假", "年假"}, "2", "");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming without changing the choice must still call back into the page with the
        // preselected value.
        Session.idle(50);
        assertEquals("javascript:jj.selectorCallBack('2')", shadowOf((WebView) page.findViewById(R.id.form_webview)).getLastLoadedUrl());
    }

    @Test
    public void transferringHandsTheFormToThePickedColleague() throws IOException {
        Session.login("13800000002", "123456");
        FormActivity page = open("HCM.FORM.21");
        // Opens the footer's "more" dialog and picks its transfer entry.
        more(page, R.id.btn_form_more_turn);
        // 1018 is the picker action the transfer field must request; pick fails if the field asks
        // for another.
        pick(page, R.id.form_turn_name, 1018, "e1005", "陈静");
        // The picked colleague's name is written back into the field from the picker's result.
        assertEquals("陈静", ((TextView) page.findViewById(R.id.form_turn_name)).getText().toString());
        ((EditText) page.findViewById(R.id.form_turn_reason)).setText("财务相关");
        page.findViewById(R.id.form_turn_submit).performClick();
        // User ...05 is the one picked above (e1005), so the transferred form must appear on that
        // user's list.
        assertNotNull(handedOn(page, "HCM.FORM.21", "13800000005"));
        // the form record keeps the reason on her step
        assertTrue(record(form(page).getFormNo()).contains("李娜审批 transfer 财务相关"));
    }

    @Test
    public void anApproverAddedBeforeMeDecidesFirstThenTheFormComesBack() throws IOException {
        Session.login("13800000002", "123456");
        FormActivity page = open("HCM.FORM.21");
        more(page, R.id.btn_form_more_add);
        // the current approver may add before herself: the server enables that choice
        Session.until(() -> page.findViewById(R.id.addFormBefore).isEnabled());
        ((android.widget.RadioButton) page.findViewById(R.id.addFormBefore)).setChecked(true);
        // 1017 is the picker action for adding an approver.
        pick(page, R.id.form_add_name, 1017, "e1001", "张伟");
        ((EditText) page.findViewById(R.id.form_add_reason)).setText("请总经理先审");
        page.findViewById(R.id.form_add_submit).performClick();
        // she stays on the page, which reloads its approval record
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.form_webview));
        // Unlike transfer or refusal, adding an approver keeps the page open and reloads its
        // record through this script call.
        Session.until(() -> "javascript:getApproveRecordList()".equals(web.getLastLoadedUrl()));
        assertFalse(page.isFinishing());
        // She no longer waits on the form: the added approver decides first.
        assertNull(find(waiting(), "HCM.FORM.21"));
        assertTrue(record(form(page).getFormNo()).contains("李娜审批 wait 请总经理先审"));

        // Session.PHONE is the user picked above (e1001), the approver added before her.
        Session.login(Session.PHONE, "123456");
        Form added = find(waiting(), "HCM.FORM.21");
        assertNotNull(added);
        agree(added);
        Session.login("13800000002", "123456");
        // Once the added approver agrees, the form comes back to her.
        assertNotNull(find(waiting(), "HCM.FORM.21"));
    }

    @Test
    public void sendingBackReturnsTheFormToAnEarlierApprover() throws IOException {
        // the expense claim was agreed by 李娜 and waits for 陈静
        Session.login("13800000005", "123456");
        FormActivity page = open("FIN.FORM.01");
        more(page, R.id.btn_form_more_back);
        View steps = page.findViewById(R.id.form_back_radio_group);
        // The list of earlier steps loads from the server; the wait ends once her step is offered.
        Session.until(() -> Session.text(steps, "李娜审批") != null);
        // the applicant's own step is not one to send back to
        assertNull(Session.text(steps, "赵磊（申请人）"));
        ((android.widget.RadioButton) Session.text(steps, "李娜审批")).setChecked(true);
        ((EditText) page.findViewById(R.id.form_back_edit)).setText("金额有误");
        // Submitting the chosen step hands the form back to that step's approver, user ...02.
        page.findViewById(R.id.form_back_submit).performClick();
        assertNotNull(handedOn(page, "FIN.FORM.01", "13800000002"));
        // the record keeps the reason; 李娜 decides again, her earlier opinion cleared
        String record = record(form(page).getFormNo());
        // The record shows the sender's step waiting with the reason, and the earlier step waiting
        // again with an empty opinion ("wait " directly followed by the closing tag).
        assertTrue(record, record.contains("陈静审批 wait 金额有误") && record.contains("李娜审批 wait </li>"));
    }

    @Test
    public void anAppliedFormWaitsForTheFirstApproverOfItsKind() {
        View tabs = formsTab("13800000003").getView();
        // the forms tab's apply page, then its button to every kind
        tabs.findViewById(R.id.tab_form_apply).performClick();
        Session.idle(200);
        // The apply page loads lazily after its tab is clicked, so the wait is on its "all kinds"
        // button existing at all.
        Session.until(() -> tabs.findViewById(R.id.form_apply_all) != null);
        tabs.findViewById(R.id.form_apply_all).performClick();
        FormListActivity kinds = Session.start(FormListActivity.class, Session.waitForStart(FormListActivity.class));
        View root = kinds.getWindow().getDecorView();
        // the kinds come grouped by type, each group closed until its title is tapped
        Session.until(() -> Session.text(root, "人事类") != null);
        // Kinds are hidden until their group title is tapped, so the kind must be absent before
        // that tap.
        assertNull(Session.text(root, "加班申请"));
        Session.click(root, "人事类");
        Session.until(() -> Session.text(root, "加班申请") != null);
        Session.click(root, "加班申请");
        FormApplyActivity apply = Session.start(FormApplyActivity.class, Session.waitForStart(FormApplyActivity.class));
        WebView webView = apply.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("applyForm.html")
                && web.getLastLoadedUrl().contains("HCM.FORM.30"));
        // the server grants the kind to her: the apply button comes on
        Session.until(() -> apply.findViewById(R.id.form_apply).isEnabled());
        // Reports the page fully loaded, as a real web view would, before the page is used.
        web.getWebChromeClient().onProgressChanged(webView, 100);

        // the page refuses an empty form: nothing is sent
        apply.findViewById(R.id.form_apply).performClick();
        // A page-side validation error answers the data request, so the activity must stay open
        // and send nothing.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson("error:请填写事由"));
        Session.idle(200);
        assertFalse(apply.isFinishing());

        apply.findViewById(R.id.form_apply).performClick();
        // Applying asks the page for its data with no arguments, unlike the approval page's refuse
        // call.
        assertEquals("javascript:getFormData()", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson("{\"reason\":\"版本发布\",\"hours\":2}"));
        // Valid form data is submitted, and the activity closes when the server accepts it.
        Session.until(apply::isFinishing);

        Session.login("13800000002", "123456");
        Form waiting = find(waiting(), "HCM.FORM.30");
        assertNotNull(waiting);
        // The new application waits for user ...02, the first approver of this kind, with the
        // applicant's name as the user who applied.
        assertEquals("王芳", waiting.getApplyEmp());
    }

    @Test
    public void aFormAttachmentDownloadsAndOpensFromTheDownloadList() throws Exception {
        // Downloads go to external storage, so it is reported mounted. The stats registered give
        // the storage 100,000 blocks, all free and available, so a space check sees room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        Session.login("13800000002", "123456");
        FormActivity page = open("HCM.FORM.21");
        String formNo = form(page).getFormNo();
        // the leave form's seed names an attachment: the page links it, and the link hands the file to the bridge
        String name = "请假说明.txt";
        // The seeded leave form's record names this attachment; the bridge call below is what a
        // tap on that link triggers.
        assertTrue(record(formNo).contains("附件 " + name));
        String url = host() + "/app/attachment?formno=" + formNo;
        bridge(page).showAttachment(name, "64B", url);
        Intent command = shadowOf(Session.app()).getNextStartedService();
        // Other services may have been started before; the queue is drained until the download
        // command shows up, or null when none was started.
        while (command != null && !"com.snail.service.ACTION_DOWNLOAD_SERVICE".equals(command.getAction())) {
            command = shadowOf(Session.app()).getNextStartedService();
        }
        assertNotNull(command);
        // Robolectric does not run started services itself, so the captured command is delivered
        // to a service built by hand.
        Robolectric.buildService(DownloadService.class, command).create().startCommand(0, 1);
        DownloadDB db = new DownloadDB(Session.app());
        // The download runs asynchronously; the wait ends once the database lists this URL among
        // completed files.
        Session.until(() -> {
            for (java.util.Map<String, Object> f : db.findCompletedFiles()) {
                if (url.equals(f.get("url"))) {
                    return true;
                }
            }
            return false;
        });

        // the download button of the form page opens the download list
        page.getWindow().getDecorView().findViewById(R.id.actionbar_menu_rl).performClick();
        DownloadActivity downloads = Session.start(DownloadActivity.class, Session.waitForStart(DownloadActivity.class));
        ListView list = downloads.findViewById(R.id.downloaded_list);
        Session.until(() -> Session.text(list, name) != null);
        View row = list.getChildAt(0);
        // Taps inside the first row, 20 pixels in from its top-left, as a finger would; a
        // performClick on the row would skip the list's own touch handling.
        tap(list, row.getLeft() + 20, row.getTop() + 20);
        Intent open = Session.waitForStart(TbsBrowFileActivity.class);
        File file = new File(open.getStringExtra("key_url"));
        assertEquals(name, open.getStringExtra("key_file_name"));
        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        // The opened file is the real downloaded content, read back as UTF-8 and checked for a
        // sentence from the seeded attachment.
        assertTrue(text, text.contains("工作已交由同组同事跟进"));
    }

    @Test
    public void aDownloadedFileSwipedOpenIsDeletedFromItsRow() {
        Session.login();
        DownloadDB db = new DownloadDB(Session.app());
        String url = host() + "/app/attachment?formno=swipe";
        db.insert(url, "说明.txt", 0, 64, null, "swipe.txt");
        // A completed row is written straight into the database, so the list has one entry without
        // any download.
        db.complete(url, "说明.txt");
        DownloadActivity downloads = Session.start(DownloadActivity.class, new Intent(Session.app(), DownloadActivity.class));
        ListView list = downloads.findViewById(R.id.downloaded_list);
        Session.until(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        float y = row.getTop() + 20;
        // the finger starts on the file name, which does not take touches itself, and moves left
        float[] xs = {200, 180, 100, 20, 20};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], xs[i], y, 0));
        }
        // Lets the row finish opening before its delete button is tapped.
        Session.idle(300);
        // the opened row shows its delete button at the right end
        tap(list, row.getRight() - 10, y);
        // Tapping the revealed delete button removes the file's record; no completed file may
        // remain.
        assertTrue(db.findCompletedFiles().isEmpty());
    }

    @Test
    public void deletingAPausedDownloadRemovesItsOwnRecord() {
        Session.login();
        DownloadDB db = new DownloadDB(Session.app());
        String[] urls = new String[3];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = host() + "/app/attachment?formno=paused" + i;
            // Three unfinished rows for different URLs, each with a different index value.
            db.insert(urls[i], "附件" + i + ".txt", i, 64, null, "paused" + i + ".txt");
        }
        // the service takes the unfinished downloads as paused ones, then deletes the first of them
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                DownloadService.getIntent(2, null, null)).create().startCommand(0, 1);
        service.withIntent(DownloadService.getIntent(4, urls[0], "附件0.txt")).startCommand(0, 2);
        // Only the first row goes; the third still has exactly one record, so the delete did not
        // touch other rows.
        assertTrue(db.findDownloadStatus(urls[0]).isEmpty());
        assertEquals(1, db.findDownloadStatus(urls[2]).size());
        for (int i = 1; i < urls.length; i++) {
            // The two rows the test left behind are removed.
            db.delete(urls[i], "附件" + i + ".txt");
        }
    }

    /** Signs in and opens an empty download database in place of the app's, for an older version's table. */
    private static SQLiteDatabase oldDownloadDb() throws Exception {
        Session.login();
        Field helper = DownloadDBHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((DownloadDBHelper) helper.get(null)).close();
            helper.set(null, null);
        }
        File path = Session.app().getDatabasePath(DownloadDBHelper.DB_NAME);
        // The file is deleted and its folder recreated, since openOrCreateDatabase does not create
        // missing parent directories.
        SQLiteDatabase.deleteDatabase(path);
        path.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    @Test
    public void aDownloadKeptByAVersionTwoInstallIsListedAfterTheUpgrade() throws Exception {
        // the download table as version 2 left it: no basekey or realname column yet
        SQLiteDatabase old = oldDownloadDb();
        // Version 2's layout, lacking the basekey and realname columns the app now uses.
        old.execSQL("CREATE TABLE download(id INTEGER PRIMARY KEY,url VARCHAR,name VARCHAR,idx INTEGER,size INTEGER,time VARCHAR,user VARCHAR)");
        String url = host() + "/app/attachment?formno=old";
        old.execSQL("insert into download(id,url,name,idx,size,time,user) values(?,?,?,?,?,?,?)",
                new Object[]{1, url, "旧附件.txt", -1, 64, "2020-01-01 10:00:00", AccountUtils.getAccountName()});
        // SQLiteOpenHelper compares this stored version with its own, so opening the file through
        // the app later runs the upgrade from 2. It is closed so the app's helper opens it alone.
        old.setVersion(2);
        old.close();
        DownloadActivity downloads = Session.start(DownloadActivity.class, new Intent(Session.app(), DownloadActivity.class));
        ListView list = downloads.findViewById(R.id.downloaded_list);
        // The row written in the old layout must still be listed after the upgrade.
        Session.until(() -> Session.text(list, "旧附件.txt") != null);
        new DownloadDB(Session.app()).delete(url, "旧附件.txt");
    }

    @Test
    public void twoDownloadsOfOneUrlKeptByAVersionThreeInstallAreListedAfterTheUpgrade() throws Exception {
        // the download table as version 3 left it, with the attachment downloaded twice: the second copy was renamed
        SQLiteDatabase old = oldDownloadDb();
        // Version 3 already has basekey, but the rows below leave it empty.
        old.execSQL("CREATE TABLE download(id INTEGER PRIMARY KEY,url VARCHAR,name VARCHAR,idx INTEGER,size INTEGER,time VARCHAR,user VARCHAR,basekey VARCHAR)");
        String url = host() + "/app/attachment?formno=twice";
        // Same URL twice: the second file was kept under a renamed name, so each row differs only
        // by name.
        String[] names = {"两次.txt", "两次(1).txt"};
        for (int i = 0; i < names.length; i++) {
            old.execSQL("insert into download(id,url,name,idx,size,time,user) values(?,?,?,?,?,?,?)",
                    new Object[]{i + 1, url, names[i], -1, 64, "2020-01-0" + (i + 1) + " 10:00:00", AccountUtils.getAccountName()});
        }
        old.setVersion(3);
        old.close();
        DownloadActivity downloads = Session.start(DownloadActivity.class, new Intent(Session.app(), DownloadActivity.class));
        ListView list = downloads.findViewById(R.id.downloaded_list);
        // Both copies must be listed after the upgrade, not merged into one row by their shared
        // URL.
        Session.until(() -> Session.text(list, names[0]) != null && Session.text(list, names[1]) != null);
        for (String name : names) {
            new DownloadDB(Session.app()).delete(url, name);
        }
    }

    /** JJ-OA (jbpm): a user of another enterprise than the app's own applies from the forms tab's apply button. */
    @Test
    public void aJbpmFormSavedAsDraftThenSubmittedWaitsForItsApprover() throws IOException {
        ActivityController<MainFragmentActivity> first = Robolectric.buildActivity(MainFragmentActivity.class,
                Session.login("13700000001", "123456")).setup();
        MainFragmentActivity main = first.get();
        main.findViewById(R.id.tab_form).performClick();
        Session.idle(200);
        View apply = main.findViewById(R.id.iv_form_apply);
        // On the jbpm stack the apply icon on the forms tab is the way in, and it must be showing
        // for this user.
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        ApplySelectFormActivity select = Session.start(ApplySelectFormActivity.class, Session.waitForStart(ApplySelectFormActivity.class));
        View kinds = select.getWindow().getDecorView();
        // the kinds of her enterprise only
        Session.until(() -> Session.text(kinds, "出差申请") != null);
        // A kind from the other enterprise must not be offered to her.
        assertNull(Session.text(kinds, "请假申请"));
        Session.click(kinds, "出差申请");

        FormRequestActivity page = Session.start(FormRequestActivity.class, Session.waitForStart(FormRequestActivity.class));
        View bar = page.getWindow().getDecorView();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.contains("/oa/resources/form/form.html") && url.contains("formId=301") && url.contains("action=apply"));
        String html = get(url);
        // The page itself is fetched to prove it defines the save and submit functions that the
        // calls below imitate.
        assertTrue(html, html.contains("function saveForm(") && html.contains("function submitForm("));
        FormJSInterface bridge = (FormJSInterface) web.getJavascriptInterface("form");
        String entId = page.getIntent().getStringExtra("enter_id");

        // the bar's save runs the page's saveForm(): it saves the draft, then tells the bridge
        Session.click(bar, page.getString(R.string.store));
        assertEquals("javascript:saveForm()", web.getLastLoadedUrl());
        // The page's script is not run, so the test sends the same save request itself. It uses
        // the bridge's token and the page's enterprise id, with an empty applyId for a new draft.
        JsonObject saved = script("saveApplyForm.html", bridge.getToken(), entId, "", "{\"reason\":\"客户拜访\"}");
        assertTrue(saved.toString(), saved.get("flag").getAsBoolean());
        // The page reports the saved draft through the bridge; the bar then offers delete.
        bridge.saveSuccess();
        Session.idle(50);
        assertNotNull(Session.text(bar, page.getString(R.string.delete)));

        // the page's submit sends the draft, then closes the page through the bridge
        JsonObject sent = script("submitApplyForm.html", bridge.getToken(), entId,
                saved.get("applyId").getAsString(), "{\"reason\":\"客户拜访\"}");
        assertTrue(sent.toString(), sent.get("flag").getAsBoolean());
        bridge.finish();
        Session.until(page::isFinishing);

        // a relaunch logs her in by herself and keeps the forms tab with its apply icon (merge info now stored)
        first.pause().stop().destroy();
        Robolectric.buildActivity(GuideActivity.class).setup();
        Session.start(LoginActivity.class, Session.waitForStart(LoginActivity.class));
        MainFragmentActivity again = Session.start(MainFragmentActivity.class, Session.waitForStart(MainFragmentActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tab_form).getVisibility());
        again.findViewById(R.id.tab_form).performClick();
        ViewPager pager = again.findViewById(R.id.main_viewpager);
        Fragment forms = ((MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem());
        // The tab's child fragment is attached asynchronously; its apply icon is checked only once
        // the list fragment is in place.
        Session.until(() -> forms.getChildFragmentManager().findFragmentById(R.id.form_container) instanceof FormTabFragment);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_form_apply).getVisibility());
        // her own enterprise's list: the form she sent
        Session.until(() -> Session.text(again.findViewById(R.id.form_container), "出差申请") != null);

        Session.login("13700000002", "123456");
        AtomicReference<WaitApproveFormBean> waiting = new AtomicReference<>();
        OAJJService.getWaitApprove(new ResultSubscriber<WaitApproveFormBean>(Session.app()) {
            @Override
            public void onSuccess(WaitApproveFormBean data) {
                waiting.set(data);
            }
        });
        Session.until(() -> waiting.get() != null);
        // The approver's waiting list is grouped by enterprise; the first group must be the
        // applicant's enterprise, and its first form hers.
        WaitApproveFormBean.DataEntity ent = waiting.get().getData().get(0);
        assertEquals(entId, ent.getN_enterId());
        WaitApproveFormBean.DataEntity.FormEntity form = ent.getData().get(0);
        assertEquals("出差申请", form.getS_formName());
        assertEquals("钱明", form.getS_userName());
    }

    /** The approval record as the form page shows it. */
    private static String record(String formNo) throws IOException {
        // Fetches the record page by form number and returns it as raw HTML, so tests search it as
        // text.
        return get(host() + "/app/approve.html?formno=" + formNo);
    }

    private static String get(String url) throws IOException {
        // A plain GET on the test server, with the body decoded as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the page's script sends to its host, and the answer. */
    private static JsonObject script(String path, String token, String entId, String applyId, String formData) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("formId", 301);
        body.addProperty("applyId", applyId);
        body.addProperty("formData", formData);
        HttpURLConnection c = (HttpURLConnection) new URL(AppUrl.getBaseUrlOa() + "/oa/jbpm/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", token);
        c.setRequestProperty("enterId", entId);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Logs in and opens the main screen's forms tab, its lists in place. */
    private static Fragment formsTab(String phone) {
        // Signs in as the given user and starts the main screen on the intent the login returns.
        MainFragmentActivity main = Session.start(MainFragmentActivity.class, Session.login(phone, "123456"));
        main.findViewById(R.id.tab_form).performClick();
        Session.idle(200);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        Fragment parent = ((MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem());
        // The tab's page must be the forms parent, whose container the wait below fills with the
        // list fragment.
        assertEquals(FormParentFragment.class, parent.getClass());
        Session.until(() -> parent.getChildFragmentManager().findFragmentById(R.id.form_container) instanceof FormTabFragment);
        return parent;
    }

    /**
     * A down and an up at the same point, 50 time units apart, sent to the view itself; the idle
     * lets the click it causes run.
     */
    private static void tap(View view, float x, float y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        Session.idle(50);
    }

    /**
     * The approval page's bridge, registered on its web view under the name "form".
     */
    private static FormJSInterface bridge(FormActivity page) {
        return (FormJSInterface) shadowOf((WebView) page.findViewById(R.id.form_webview)).getJavascriptInterface("form");
    }

    /** Opens the waiting form of the kind as the forms list does, its page loaded. */
    private static FormActivity open(String kind) {
        // The list is copied into an ArrayList so it can go in the intent as the "forms" extra,
        // with the form's index in it as "position".
        ArrayList<Form> all = new ArrayList<>(waiting());
        Form form = find(all, kind);
        assertNotNull(form);
        Intent intent = new Intent(Session.app(), FormActivity.class).putExtra("type", 0).putExtra("form", (android.os.Parcelable) form)
                .putExtra("position", all.indexOf(form)).putExtra("forms", all);
        FormActivity page = Session.start(FormActivity.class, intent);
        WebView web = page.findViewById(R.id.form_webview);
        ShadowWebView shadow = shadowOf(web);
        // No script runs, so the test reports the load as done and calls showFootbar itself; the
        // footer must show before the approver actions can be used.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        // the page's script shows the approver's footer through the bridge
        ((FormJSInterface) shadow.getJavascriptInterface("form")).showFootbar();
        Session.idle(50);
        assertEquals(View.VISIBLE, page.findViewById(R.id.form_footer_bar).getVisibility());
        return page;
    }

    /** The page closes, the form left my waiting list; the form as the other user's waiting list has it, or null. */
    private static Form handedOn(FormActivity page, String kind, String otherPhone) {
        Session.until(page::isFinishing);
        assertNull(find(waiting(), kind));
        Session.login(otherPhone, "123456");
        return find(waiting(), kind);
    }

    private static Form form(FormActivity page) {
        // The form the page was opened with, read back from its intent.
        return page.getIntent().getParcelableExtra("form");
    }

    /** The footer's "more" menu, then one of its entries. */
    private static void more(FormActivity page, int entry) {
        page.findViewById(R.id.form_footbar_more).performClick();
        // The footer's "more" button opens a dialog; the entry is found in the latest one.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        Session.idle(50);
    }

    /** Taps the name field and hands back the colleague the contact picker returns. */
    private static void pick(FormActivity page, int field, int action, String empId, String name) {
        page.findViewById(field).performClick();
        Intent picker = Session.waitForStart(SelectContactActivity.class);
        // Asserts the field asked the picker for the expected action, then returns one colleague
        // through the result the picker would send. This works because the picked list goes under
        // the key the page reads.
        assertEquals(action, picker.getIntExtra("msg_action_key", 0));
        EmpFriBean emp = new EmpFriBean();
        emp.setSEmpId(empId);
        emp.setSShowName(name);
        ArrayList<EmpFriBean> picked = new ArrayList<>();
        picked.add(emp);
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("type", 0).putExtra("select_form_emp_param_key", picked));
    }

    /**
     * Agrees through the API on behalf of the signed-in user and fails unless the server returns
     * "Code":0.
     */
    private static void agree(Form f) {
        AtomicReference<String> reply = new AtomicReference<>();
        OAService.formSubmit(host(), f.getFormKind(), f.getFormNo(), f.getApproveId(), f.getUid(),
                "同意", null, "Y", "{}", collect(reply));
        Session.until(() -> reply.get() != null);
        assertTrue(reply.get(), reply.get().contains("\"Code\":0"));
    }

    private static String host() {
        // Every direct OA call in this class goes to the host FormManager gives for a null
        // enterprise id.
        return FormManager.getInstance().getHostByEntId(null);
    }

    private static ResultStringSubscriber collect(AtomicReference<String> into) {
        // Success stores the raw reply; failure stores "error " plus the message. Either way,
        // Session.until loops watching the reference always end, and the text shows in failed
        // assertions.
        return new ResultStringSubscriber(Session.app()) {
            @Override
            public void onSuccess(String result) {
                into.set(result);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                into.set("error " + e.getMessage());
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static List<Form> waiting() {
        AtomicReference<String> json = new AtomicReference<>();
        // Fetches the signed-in user's waiting list through the OA service.
        OAService.getFormsByEntId(host(), 0, 1, 100, null, "zh", true, collect(json));
        Session.until(() -> json.get() != null);
        try {
            // The reply is parsed with the app's own parser, and its "entities" list is returned.
            // A reply that will not parse fails the test with the raw JSON as the message.
            return (List<Form>) FormManager.parseFormJson(0, json.get()).get("entities");
        } catch (Exception e) {
            throw new AssertionError(json.get(), e);
        }
    }

    private static Form find(List<Form> forms, String kind) {
        // A null list counts as empty; the first form of the given kind is returned, or null when
        // none matches.
        for (Form f : forms == null ? new ArrayList<Form>() : forms) {
            if (kind.equals(f.getFormKind())) {
                return f;
            }
        }
        return null;
    }
}
