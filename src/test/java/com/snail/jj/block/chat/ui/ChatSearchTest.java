/*
 * Robolectric tests of search: the chat list's search bar, the history search of one chat reached
 * through its set-up screen, and the service number search. Each test does a full login first. The
 * helper received makes other accounts send texts and waits until the cache shows them, type fills
 * the search field and polls until a given text is listed, and chatOf reads which chat an opened
 * ChatDetailActivity intent targets. Screens are opened by clicking, catching the started intent
 * with Session.waitForStart and starting that activity with Session.start. The history test passes
 * activity results by hand from search to set-up to chat.
 */
package com.snail.jj.block.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.servenum.ChatServeNumActivity;
import com.snail.jj.block.chat.servenum.ChatServeNumSearchActivity;
import com.snail.jj.block.chat.ui.search.ChatDetailSearchActivity;
import com.snail.jj.block.chatsetup.ui.ChatSetUpActivity;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.chatsdk.ImSession;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

import server.ImServerClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search, logged in as 张伟 (u1001): the chat list's search bar (colleagues by pinyin, more results,
 * chat records), the history of one chat from its set-up screen, and the service numbers from their
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchTest {
    /**
     * Kept so each test can click the chat list's search bar after login.
     */
    private MainFragmentActivity main;

    @Before
    public void login() {
        // a full login: the search lists the colleagues of the enterprise it downloads
        main = ImSession.login();
    }

    /**
     * Maps the key_chat_jid extra through getNameByJid; the tests compare its result with account
     * ids such as "u1002", so that is the value they expect it to return.
     */
    private static String chatOf(Intent open) {
        return XmppTools.getInstance().getNameByJid(open.getStringExtra("key_chat_jid"));
    }

    /** Types into the search field and waits until the list shows the text. */
    private static View type(Activity search, int listId, String input, String shown) {
        ((EditText) search.findViewById(R.id.search_input_text)).setText(input);
        // The list is looked up after the text is set, and Session.until then polls it, so search
        // results that show up later are still caught.
        View list = search.findViewById(listId);
        Session.until(() -> Session.text(list, shown) != null);
        return list;
    }

    @Test
    public void colleagueFoundByPinyinInitialsFromTheChatListSearchBarOpensTheChat() {
        main.findViewById(R.id.chat_search).performClick();
        Activity search = Session.start(Session.waitForStart(ChatSearchActivity.class));
        Session.click(type(search, R.id.chat_search_list, "ln", "李娜"), "李娜");
        assertEquals("u1002", chatOf(Session.waitForStart(ChatDetailActivity.class)));
    }

    @Test
    public void moreColleaguesThanThePreviewOpenTheFullList() {
        main.findViewById(R.id.chat_search).performClick();
        Activity search = Session.start(Session.waitForStart(ChatSearchActivity.class));
        String more = search.getString(R.string.more_relate_emp);
        Session.click(type(search, R.id.chat_search_list, "n", more), more);

        Activity all = Session.start(Session.waitForStart(MoreChatActivity.class));
        View list = all.findViewById(R.id.more_list);
        Session.until(() -> Session.text(list, "陈静") != null);
        Session.click(list, "陈静");
        assertEquals("u1005", chatOf(Session.waitForStart(ChatDetailActivity.class)));
    }

    /** The account sends the texts to 张伟; returns once the last one is his chat's latest. */
    private static void received(String uid, String... texts) throws Exception {
        // One client per call; the finally block closes it even when the wait below fails.
        ImServerClient c = ImSession.client(uid);
        try {
            for (String text : texts) {
                c.message(UUID.randomUUID().toString(), Session.ME, 0, 0, "", "", 0, 0, Base64Tools.encode(text));
            }
            // Only the last text is awaited; an empty texts array would make this index -1 and
            // throw ArrayIndexOutOfBoundsException, so callers pass at least one text.
            String last = texts[texts.length - 1];
            Session.until(() -> last.equals(MessageListStatisCache.getInstance().getStatisInfo(uid).getChatLastestMessage()));
        } finally {
            c.close();
        }
    }

    @Test
    public void wordInTwoChatsListsBothUnderTheRecordsAndOpensTheChatAtTheMessage() throws Exception {
        // Two chats each get one message containing the word, so the results must list two records
        // under the chat record header.
        received("u2001", "周报写好了");
        received("u1002", "周报明天交");
        main.findViewById(R.id.chat_search).performClick();
        Activity search = Session.start(Session.waitForStart(ChatSearchActivity.class));
        View list = type(search, R.id.chat_search_list, "周报", "周报写好了");
        Session.until(() -> Session.text(list, search.getString(R.string.chat_record)) != null);
        Session.click(list, "周报明天交");
        Intent open = Session.waitForStart(ChatDetailActivity.class);
        assertEquals("u1002", chatOf(open));
        // The hit travels to the chat as a parcelable MessageBean under key_chat_search_item, and
        // its content is the matched message.
        assertEquals("周报明天交", ((MessageBean) open.getParcelableExtra("key_chat_search_item")).getContent());
    }

    @Test
    public void moreChatRecordsThanThePreviewOpenTheFullList() throws Exception {
        received("u2001", "周报写好了");
        received("u1002", "周报明天交");
        received("u1005", "周报发我一份");
        main.findViewById(R.id.chat_search).performClick();
        Activity search = Session.start(Session.waitForStart(ChatSearchActivity.class));
        String more = search.getString(R.string.more_relate_chat_record, 3);
        Session.click(type(search, R.id.chat_search_list, "周报", more), more);

        Activity all = Session.start(Session.waitForStart(MoreChatActivity.class));
        View list = all.findViewById(R.id.more_list);
        Session.until(() -> Session.text(list, "周报发我一份") != null);
    }

    @Test
    public void aMessageThatArrivesAfterASearchIsFoundByTheNextSearch() throws Exception {
        received("u2001", "周五一起吃饭吗");
        main.findViewById(R.id.chat_search).performClick();
        Activity first = Session.start(Session.waitForStart(ChatSearchActivity.class));
        type(first, R.id.chat_search_list, "周五", "周五一起吃饭吗");
        // The first search is closed before the second message arrives, so the second search must
        // find a message stored after the first one ran.
        first.finish();
        received("u2001", "周报写好了");
        main.findViewById(R.id.chat_search).performClick();
        Activity again = Session.start(Session.waitForStart(ChatSearchActivity.class));
        type(again, R.id.chat_search_list, "周报", "周报写好了");
    }

    @Test
    public void messageFoundInTheChatHistoryOpensTheChatAtIt() throws Exception {
        // Of the three texts, two contain the search word, which is why the history list must hold
        // exactly 2 items.
        received("u2001", "周五一起吃饭吗", "带上报告", "吃饭地点改了");
        Activity chat = Session.start(ChatDetailPresenter.goToChatDetail("u2001", "孙丽", 0));
        chat.findViewById(R.id.actionbar_menu_img).performClick();
        // The menu starts the set-up screen for a result; Robolectric records that intent, and the
        // test starts the screen from it.
        ShadowActivity.IntentForResult toSetUp = shadowOf(chat).getNextStartedActivityForResult();
        ChatSetUpActivity setUp = Session.start(ChatSetUpActivity.class, toSetUp.intent);
        setUp.findViewById(R.id.chatsetup_search_linear).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(setUp).getNextStartedActivityForResult();
        ChatDetailSearchActivity search = Session.start(ChatDetailSearchActivity.class, toSearch.intent);

        View list = type(search, R.id.search_list, "吃饭", "吃饭地点改了");
        assertEquals(2, ((android.widget.ListView) list).getAdapter().getCount());
        Session.click(list, "周五一起吃饭吗");
        // the hit goes back through the set-up screen to the chat, which opens at it
        shadowOf(setUp).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Set-up must answer with SEARCH_MESSAGE_CODE, the code under which the chat accepts a
        // search hit.
        assertEquals(ChatDetailActivity.SEARCH_MESSAGE_CODE, shadowOf(setUp).getResultCode());
        shadowOf(chat).receiveResult(toSetUp.intent, shadowOf(setUp).getResultCode(), shadowOf(setUp).getResultIntent());
        // The test reads the hit from the chat's own intent, so handling the result must put the
        // MessageBean there.
        MessageBean hit = chat.getIntent().getParcelableExtra("key_chat_search_item");
        assertEquals("周五一起吃饭吗", hit.getContent());
        Session.until(() -> Session.text(chat.findViewById(R.id.lv_chat), "周五一起吃饭吗") != null);
    }

    @Test
    public void serviceNumberFoundFromTheServiceNumberListOpensItsChat() {
        // The service number list is started directly with an explicit intent, not reached from
        // the main screen.
        Activity numbers = Session.start(ChatServeNumActivity.class, new Intent(Session.app(), ChatServeNumActivity.class));
        numbers.findViewById(R.id.chat_search).performClick();
        Activity search = Session.start(Session.waitForStart(ChatServeNumSearchActivity.class));
        Session.click(type(search, R.id.chat_search_list, "日程", "日程助手"), "日程助手");
        // chatOf here yields the service number's id string, which is compared unchanged.
        assertEquals("s_0053500ca2df48e29c9464044a37f2ba", chatOf(Session.waitForStart(ChatDetailActivity.class)));
    }
}
