package com.snail.jj.block.oa.snail;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.block.oa.snail.bean.Form;
import com.snail.jj.block.oa.snail.ui.FormActivity;
import com.snail.jj.block.oa.snail.ui.FormParentFragment;
import com.snail.jj.block.oa.snail.ui.FormTabFragment;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.utils.OfficeFormUnCheckCountCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the forms tab lists the forms waiting for me; approving moves a form on to the next approver. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /** The forms tab shows on the company's own domain only: set it as the domain screen does. */
    @Before
    public void companyDomain() {
        AppUrl.setBaseSecondaryDomain("company.example");
        ClientFactory.clear();
    }

    @After
    public void defaultDomain() {
        AppUrl.setBaseSecondaryDomain("workchat.example");
        ClientFactory.clear();
    }

    @Test
    public void formsTabListsWaitingFormsWithUnreadCountAndOpensTheApprovalPage() {
        MainFragmentActivity main = Session.start(MainFragmentActivity.class, Session.login("13800000005", "123456"));
        main.findViewById(R.id.tab_form).performClick();
        Session.idle(200);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        Fragment parent = ((MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals(FormParentFragment.class, parent.getClass());
        Session.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.form_container) instanceof FormTabFragment);
        View root = parent.getView();
        Session.until(() -> Session.text(root, "费用报销") != null);
        assertTrue(OfficeFormUnCheckCountCache.getFormUnReadCount() > 0);

        Session.click(root, "费用报销");
        Intent open = Session.waitForStart(FormActivity.class);
        Form form = open.getParcelableExtra("form");
        assertEquals("FIN.FORM.01", form.getFormKind());
        FormActivity detail = Session.start(FormActivity.class, open);
        String url = shadowOf((WebView) detail.findViewById(R.id.form_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("approve.html") && url.contains(form.getApproveId()));
    }

    @Test
    public void approvingMovesTheFormFromMyWaitingListToTheNextApprover() {
        Session.login("13800000002", "123456");
        Form leave = find(waiting(), "HCM.FORM.21");
        assertNotNull(leave);

        AtomicReference<String> reply = new AtomicReference<>();
        OAService.formSubmit(host(), leave.getFormKind(), leave.getFormNo(), leave.getApproveId(), leave.getUid(),
                "同意", null, "Y", "{\"FormNo\":\"" + leave.getFormNo() + "\"}", collect(reply));
        Session.until(() -> reply.get() != null);
        assertTrue(reply.get(), reply.get().contains("\"Code\":0"));
        assertEquals(null, find(waiting(), "HCM.FORM.21"));

        // a second decision by the same approver is refused: the form is no longer hers
        AtomicReference<String> again = new AtomicReference<>();
        OAService.formSubmit(host(), leave.getFormKind(), leave.getFormNo(), leave.getApproveId(), leave.getUid(),
                "同意", null, "Y", "{}", collect(again));
        Session.until(() -> again.get() != null);
        assertFalse(again.get(), again.get().contains("\"Code\":0"));

        Session.login("13800000004", "123456");
        assertNotNull(find(waiting(), "HCM.FORM.21"));
    }

    private static String host() {
        return FormManager.getInstance().getHostByEntId(null);
    }

    private static ResultStringSubscriber collect(AtomicReference<String> into) {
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
        OAService.getFormsByEntId(host(), 0, 1, 100, null, "zh", true, collect(json));
        Session.until(() -> json.get() != null);
        try {
            return (List<Form>) FormManager.parseFormJson(0, json.get()).get("entities");
        } catch (Exception e) {
            throw new AssertionError(json.get(), e);
        }
    }

    private static Form find(List<Form> forms, String kind) {
        for (Form f : forms == null ? new ArrayList<Form>() : forms) {
            if (kind.equals(f.getFormKind())) {
                return f;
            }
        }
        return null;
    }
}
