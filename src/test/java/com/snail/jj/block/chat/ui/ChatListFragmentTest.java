/*
 * Robolectric tests of the chat tab on the main screen. Before each test, a second account logs in
 * over ImServerClient and sends two texts to the own account, and setup waits until the unread
 * cache counts both; the close method then closes that connection after the test. The UI tests
 * find the chat ListView and open a row's menu by calling its long-click listener. They pick menu
 * items from the latest dialog, then poll views and MessageListStatisCache until the expected
 * state shows. The last test checks ChatMessageComparator's order on hand-built beans, with no
 * server involved.
 */
package com.snail.jj.block.chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.chatsdk.ImSession;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.ChatMessageComparator;
import com.snail.jj.xmpp.bean.StatisBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import server.ImServerClient;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The chat tab of the main screen: rows, unread counts, draft, pin and delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {
    /**
     * Peer account id, used both to log the peer in and as the chat key for unread, pin and bean
     * lookups in MessageListStatisCache.
     */
    private static final String BOB = "u2001";
    private ImServerClient bob;
    private Activity main;

    @Before
    public void loginAndReceive() throws Exception {
        main = ImSession.start();
        bob = new ImServerClient(AppUrl.HOST_IM_REAL, AppUrl.PORT_IM_REAL, 3000);
        bob.login(BOB, Store.get().login(Store.get().user(BOB)), "PC");
        // Each send gets a fresh random UUID as its message id, so the two texts never share an
        // id.
        for (String text : new String[]{"第一条", "第二条"}) {
            bob.message(UUID.randomUUID().toString(), ImSession.ME, 0, 0, "", "", 0, 0, Base64Tools.encode(text));
        }
        // Waiting for an unread count of 2 means every test starts with both messages already in
        // the cache; without it the list could still be empty when a test reads it.
        Session.until(() -> MessageListStatisCache.getInstance().getUnReadCount(BOB) == 2);
    }

    @After
    public void close() {
        // Runs after every test, so each test logs the peer in over a new connection.
        bob.close();
    }

    /**
     * Depth-first search that checks v itself and then its children in index order, returning the
     * first ListView found or null; this lets the id passed in name either the list or a container
     * around it.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void rowShowsLastMessageAndUnreadCountAndTitleTheTotal() {
        View root = main.getWindow().getDecorView();
        Session.until(() -> Session.text(root, "第二条") != null);
        // Session.text returns null when no view shows the text, so this asserts the row's unread
        // badge reads 2.
        assertNotNull(Session.text(root, "2"));
        TextView title = main.findViewById(R.id.title);
        // the tab title is counted after the row is drawn
        Session.until(() -> title.getText().toString().startsWith(main.getString(R.string.main_tab_chat) + "(2)"));
    }

    @Test
    public void textLeftTypedInTheChatIsShownAsItsDraft() {
        // setup() drives the chat screen through create, start and resume before the field is
        // typed into.
        ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class,
                ChatDetailPresenter.goToChatDetail(BOB, "孙丽", 0)).setup();
        // no snap-chat notice outside that mode
        assertNull(Session.text(chat.get().getWindow().getDecorView(), main.getString(R.string.snap_chat_notice)));
        ((EditText) chat.get().findViewById(R.id.et_content)).setText("回头再聊这个");
        // The draft is checked only after pause and stop, the lifecycle steps after which the test
        // expects the typed text to appear on the list row.
        chat.pause().stop();
        View root = main.getWindow().getDecorView();
        Session.until(() -> Session.text(root, main.getString(R.string.chat_list_draft, "回头再聊这个")) != null);
    }

    @Test
    public void pinFromTheRowMenuMovesTheChatFirst() throws Exception {
        ListView lv = findList(main.findViewById(R.id.lv_chat_main));
        Session.until(() -> Session.text(lv, "第二条") != null);
        // The first data row comes after any header views; getChildAt(pos) takes the child index
        // to equal that position, which holds only while the list is not scrolled.
        int pos = lv.getHeaderViewsCount();
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Menu item 0 is taken as pin; the delete test uses item 1 of the same menu.
        menu.getListView().performItemClick(null, 0, 0);
        Session.until(() -> MessageListStatisCache.getInstance().isTop(BOB));
        // the pin's sync to the own account, which comes before the next message, makes no row
        bob.message(UUID.randomUUID().toString(), ImSession.ME, 0, 0, "", "", 0, 0, Base64Tools.encode("第三条"));
        Session.until(() -> Session.text(lv, "第三条") != null);
        // A null bean for the own account shows that the pin sync created no chat row of its own.
        assertNull(MessageListStatisCache.getInstance().getStatisBean(ImSession.ME));
    }

    @Test
    public void deleteFromTheRowMenuRemovesTheRow() {
        ListView lv = findList(main.findViewById(R.id.lv_chat_main));
        Session.until(() -> Session.text(lv, "第二条") != null);
        int pos = lv.getHeaderViewsCount();
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The delete asks for confirmation in a second dialog, and only the ensure button removes
        // the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_ensure).performClick();
        Session.until(() -> Session.text(lv, "第二条") == null);
        // Removing the row also clears the peer's unread count, which was 2 from setup.
        assertEquals(0, MessageListStatisCache.getInstance().getUnReadCount(BOB));
    }

    // ---- rules ----

    @Test
    public void pinnedChatsComeFirstThenTheNewest() {
        // Worked order: "c" is pinned (top 1) with the oldest time 50, so it sorts first; "b"
        // (200) then precedes "a" (100) by newest time.
        StatisBean old = bean("a", "100", 0);
        StatisBean newer = bean("b", "200", 0);
        StatisBean pinnedOld = bean("c", "50", 1);
        List<StatisBean> list = new ArrayList<>(Arrays.asList(old, newer, pinnedOld));
        Collections.sort(list, new ChatMessageComparator());
        assertEquals(Arrays.asList(pinnedOld, newer, old), list);
    }

    /**
     * Sets only jid, latest time (as a string) and the top flag, with 1 meaning pinned and 0 not,
     * which is all the comparator test needs.
     */
    private static StatisBean bean(String jid, String time, int top) {
        StatisBean b = new StatisBean();
        b.setChatJid(jid);
        b.setChatLastestTime(time);
        b.setChatTop(top);
        return b;
    }
}
