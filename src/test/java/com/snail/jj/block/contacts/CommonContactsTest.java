/*
 * Checks that the contacts tab's frequent, recent and saved group chat entries each list the
 * expected row after login. Server settings for ME are seeded before login, so the login downloads
 * them. A second account's IM client then sends ME a message to create a recent contact. Each
 * entry is opened from the tab, and the test waits for the matching name in its list.
 */
package com.snail.jj.block.contacts;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.ui.activity.CommonContactActivity;
import com.snail.jj.block.contacts.ui.activity.MyGroupActivity;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.utils.Base64Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import server.ImServerClient;
import server.Store;

/** Job 8: frequent and recent contacts and the group chats saved to the contacts, from the contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class CommonContactsTest {

    @Test
    public void frequentRecentAndSavedGroupChatsAreListed() throws Exception {
        // on another phone 张伟 starred 李娜 and saved 研发部群 to his contacts; the login downloads both
        Session.resetServer();
        // The "frequent" and "groupCollect" settings map an id to "y"; these two lines mark u1002
        // as frequent and that group as saved.
        Store.get().settings(Session.ME, "frequent").addProperty("u1002", "y");
        Store.get().settings(Session.ME, "groupCollect").addProperty("group_u1002_1577840400000", "y");
        // Settings must be in the Store before login, because login is when the app downloads
        // them.
        MainFragmentActivity main = Session.start(MainFragmentActivity.class, Session.login());
        // The IM connection must be up before u1003 sends, so the message arrives live and marks
        // u1003 as recent.
        Session.until(() -> ChatLoginManager.getInstance().isIMConnected());
        // 王芳 writes to him: she becomes a recent contact
        ImServerClient fang = new ImServerClient(AppUrl.HOST_IM_REAL, AppUrl.PORT_IM_REAL, 3000);
        // The finally block closes the connection even when a wait below fails.
        try {
            // u1003 logs in with a token issued by the Store, as a PC client, so it can message
            // ME.
            fang.login("u1003", Store.get().login(Store.get().user("u1003")), "PC");
            fang.message(UUID.randomUUID().toString(), Session.ME, 0, 0, "", "", 0, 0, Base64Tools.encode("在吗"));

            // Session.idle(200) after the tab click lets the pager switch before the current
            // fragment is read.
            main.findViewById(R.id.tab_contact).performClick();
            Session.idle(200);
            ViewPager pager = main.findViewById(R.id.main_viewpager);
            // The contacts fragment is the adapter's item at the pager's current position.
            Fragment contacts = ((MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem());
            LinearLayout list = contacts.getView().findViewById(R.id.fragment_contact_expand_list);

            // Entries are matched by their string resources, so the test follows the app's own
            // labels.
            Session.click(list, main.getString(R.string.contact_frequent));
            CommonContactActivity frequent = Session.start(Session.waitForStart(CommonContactActivity.class));
            // getRefreshableView gives the inner list whose rows hold the names.
            View frequentRows = ((PullToRefreshListView) frequent.findViewById(R.id.lv_content)).getRefreshableView();
            Session.until(() -> Session.text(frequentRows, "李娜") != null);

            Session.click(list, main.getString(R.string.contact_recent));
            CommonContactActivity recent = Session.start(Session.waitForStart(CommonContactActivity.class));
            View recentRows = ((PullToRefreshListView) recent.findViewById(R.id.lv_content)).getRefreshableView();
            Session.until(() -> Session.text(recentRows, "王芳") != null);

            Session.click(list, main.getString(R.string.contact_group_chat));
            MyGroupActivity groups = Session.start(Session.waitForStart(MyGroupActivity.class));
            View groupRows = groups.findViewById(R.id.group_chat_list);
            Session.until(() -> Session.text(groupRows, "研发部群") != null);
        } finally {
            fang.close();
        }
    }
}
