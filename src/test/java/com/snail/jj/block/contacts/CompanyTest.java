/*
 * Tests company invitations and the work place picker. The first test logs in as u3001, posts an
 * invitation to the management endpoint as the manager ME, then follows the invitation row from
 * the contacts tab to accepting it. It waits until the server marks u3001 an employee and the tab
 * lists both enterprises. Two shorter tests check that a stored invitation keeps its time, and
 * that the work place picked on the profile page is returned to it.
 */
package com.snail.jj.block.contacts;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.ui.activity.MyCompanyActivity;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.block.personal.ui.activity.PersonSetupActivity;
import com.snail.jj.block.personal.ui.activity.WorkSpaceSelectActivity;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.db.organi.CompanyInviteDbManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.manager.MyWorkspaceDbManager;
import com.snail.jj.net.ws.bean.entity.GetGreenOfficeWorkPlace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: company invitations (an invited user joins the enterprise) and the work place picker. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    @Test
    public void anInvitedUserJoinsTheCompanyFromTheContactsTabBesideHisOwn() throws Exception {
        // 钱明 (u3001) works for another enterprise
        Intent toMain = Session.login("13700000001", "123456");
        // Logs in as u3001 with a phone number and password instead of the default account.
        MainFragmentActivity main = Session.start(MainFragmentActivity.class, toMain);
        Session.until(() -> ChatLoginManager.getInstance().isIMConnected());
        LinearLayout list = contactsTab(main);
        Session.until(() -> Session.text(list, "示例合作贸易有限公司") != null);
        // Before the invite u3001 is not an employee of the server's enterprise; the later wait
        // shows that accepting changes this.
        assertFalse(server.Store.get().user("u3001").isEmployee());

        // 张伟, the manager, invites his number into 研发部 as the organisation screen does (MgrService.inviteJoinEnterprise)
        JsonObject user = new JsonObject();
        user.addProperty("sname", "钱明");
        user.addProperty("smobile", "13700000001");
        JsonArray users = new JsonArray();
        users.add(user);
        JsonObject invite = new JsonObject();
        invite.addProperty("entId", server.Store.get().enterpriseId());
        invite.addProperty("userId", Session.ME);
        invite.addProperty("deptId", "d110");
        invite.add("users", users);
        // The invite is posted straight to the management URL, and a 200 status must come back.
        assertEquals(200, Session.post(AppUrl.getBaseUrlMgr() + "/mobile/invite.wn", invite));

        // the IM brings the invitation: a "new company" row, which opens the invitations
        String newCompany = main.getString(R.string.new_comp);
        // The invitation reaches the app over IM and adds a "new company" row to the open contacts
        // tab.
        Session.until(() -> Session.text(list, newCompany) != null);
        Session.click(list, newCompany);
        MyCompanyActivity companies = Session.start(Session.waitForStart(MyCompanyActivity.class));
        ListView rows = companies.findViewById(R.id.country_lvcountry);
        Session.until(() -> Session.text(rows, "蜗牛示例科技有限公司") != null);
        // The accept button is found by its string resource on the invitation row.
        Session.click(rows, main.getString(R.string.friend_accept));

        Session.until(() -> server.Store.get().user("u3001").isEmployee());
        Session.until(() -> Session.text(rows, main.getString(R.string.friend_accepted)) != null);
        // his organisation is downloaded again, and the open contacts tab lists the new company beside his own
        Session.until(() -> Session.text(list, "蜗牛示例科技有限公司") != null);
        // The open tab now lists the new enterprise beside u3001's own.
        assertNotNull(Session.text(list, "示例合作贸易有限公司"));
    }

    @Test
    public void aListedInviteKeepsTheTimeItCameIn() {
        Session.login();
        // The same value is passed to addCompanyInvite and expected back from both queries.
        long time = System.currentTimeMillis();
        CompanyInviteDbManager db = new CompanyInviteDbManager();
        db.addCompanyInvite("9a2e7c41d3b84f06a5c1e8b7d2f4a903", "示例合作贸易有限公司", "", 0, time);
        // The new invite must come back first in both the full list and the list of invitations
        // not yet joined.
        assertEquals(time, db.getAllCompanyInvite().get(0).getInvite_time());
        assertEquals(time, db.getUnJoinCompanyInvite().get(0).getInvite_time());
    }

    /**
     * Shared by the tests: switches to the contacts tab, waits 200 ms, and returns the list in the
     * current pager fragment.
     */
    private static LinearLayout contactsTab(MainFragmentActivity main) {
        main.findViewById(R.id.tab_contact).performClick();
        Session.idle(200);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        Fragment contacts = ((MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem());
        return contacts.getView().findViewById(R.id.fragment_contact_expand_list);
    }

    @Test
    public void theWorkPlacePickedOnTheProfilePageGoesBackToIt() {
        Session.login();
        // the work places the account has stored
        MyWorkspaceDbManager db = MySqlFactory.getInstance().getMyWorkspaceDbManager();
        // Rows go straight into my_workspaces with available "y", so the picker lists them without
        // any server call.
        db.execSQL("INSERT INTO my_workspaces(item_id, item_value, available) VALUES (?, ?, ?)", new Object[]{"w1", "苏州园区", "y"});
        db.execSQL("INSERT INTO my_workspaces(item_id, item_value, available) VALUES (?, ?, ?)", new Object[]{"w2", "上海总部", "y"});

        PersonSetupActivity setup = Session.start(PersonSetupActivity.class, new Intent(Session.app(), PersonSetupActivity.class));
        // The profile row is found by its label anywhere in the window and clicked.
        Session.click(setup.getWindow().getDecorView(), setup.getString(R.string.my_workspace));
        // The picker is started for a result, so the test checks its class and starts it from that
        // intent.
        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(WorkSpaceSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        WorkSpaceSelectActivity places = Session.start(WorkSpaceSelectActivity.class, pick.intent);
        ListView rows = places.findViewById(R.id.workspace_list);
        Session.click(rows, "上海总部");

        ShadowActivity shadow = shadowOf(places);
        // Picking a row finishes the picker with RESULT_OK and the chosen work place, whose ITEMID
        // must be w2.
        assertEquals(WorkSpaceSelectActivity.RESULT_OK, shadow.getResultCode());
        GetGreenOfficeWorkPlace picked = (GetGreenOfficeWorkPlace) shadow.getResultIntent().getSerializableExtra("key_edit_workspace");
        assertEquals("w2", picked.ITEMID);
        // The result is handed back by hand, and the profile page must stay open after receiving
        // it.
        shadowOf(setup).receiveResult(pick.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertFalse(setup.isFinishing());
    }
}
