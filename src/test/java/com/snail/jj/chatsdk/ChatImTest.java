/*
 * Runs the IM features end to end. Before each test, ImSession.start logs the app's account in and
 * waits for the connection. Tests that need a second party open an ImServerClient for the friend
 * account, which reads what the server pushes to it. Clients are kept in a list so closeClients
 * shuts each one after the test, pass or fail. Most tests act through the app (screens, XmppTools,
 * ChatClientManager), then read the friend's Base64-encoded pushes or wait with Session.until for
 * the app's database row, cache or broadcasts to change.
 */
package com.snail.jj.chatsdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.login.util.LoginModeUtils;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import server.ImServerClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM jobs from the app's start, logged in as u1001 against the stand-in IM server, with a second
 * account (u2001, a friend) connected as a plain IM client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatImTest {
    private static final String ME = "u1001";
    private static final String BOB = "u2001";
    /**
     * Each client opened by client() is added here, and closeClients goes through the list after
     * every test.
     */
    private final List<ImServerClient> clients = new ArrayList<>();

    @Before
    public void loginAndConnect() {
        ImSession.start();
    }

    @After
    public void closeClients() {
        for (ImServerClient c : clients) {
            c.close();
        }
    }

    private ImServerClient client(String uid) throws Exception {
        // ImSession.client logs in as a PC client and throws if the login result is missing or not
        // code 1, closing the connection first.
        ImServerClient c = ImSession.client(uid);
        clients.add(c);
        return c;
    }

    private static JsonObject pushed(ImServerClient c) throws Exception {
        // Waits up to 5000 ms for the next push frame; null fails the test, and otherwise the
        // message is the msg object inside it.
        JsonObject push = c.next("push", 5000);
        assertNotNull("nothing pushed", push);
        return push.getAsJsonObject("msg");
    }

    /** A group the app makes with u2001, once the server has told u2001 of it; returns its id. */
    private static String groupWith(ImServerClient bob) throws Exception {
        // The current-time suffix keeps group ids distinct between tests.
        String gid = "group_" + ME + "_" + System.currentTimeMillis();
        // createGroupRoom is expected to return 0; waiting for groupMade on the friend's side
        // ensures the server knows the group before anything is sent to it.
        assertEquals(0, XmppTools.getInstance().createGroupRoom(gid, Collections.singletonList(BOB)));
        assertNotNull(bob.next("groupMade", 5000));
        return gid;
    }

    private static MessageBean row(String chatJid, String msgId) {
        return MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(chatJid, msgId);
    }

    @Test
    public void sessionConnectsAfterLoginAndSecondLoginKicksItOut() throws Exception {
        // Status 2 is what ImSession.start waited for together with isIMConnected.
        assertEquals(2, ChatClientManager.getInstance().getStatus());
        assertTrue(XmppTools.getInstance().isAuthenticated());

        // Logging the same account in from a second client sets the app's login-conflict flag, and
        // after that the status must no longer be 2.
        client(ME);
        Session.until(AccountUtils::isLoginConflict);
        assertNotEquals(2, ChatClientManager.getInstance().getStatus());
    }

    @Test
    public void networkChangeReconnectsTheSession() {
        XmppTools.getInstance().chatLogout();
        // Both the XMPP logout and the disconnected state are applied, so the status has left 2
        // before the connectivity broadcast is sent.
        ChatLoginManager.getInstance().setDisConnectedState();
        assertNotEquals(2, ChatClientManager.getInstance().getStatus());

        // A connectivity change broadcast alone is enough to bring the status back to 2.
        Session.app().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Session.until(() -> ChatClientManager.getInstance().getStatus() == 2);
    }

    @Test
    public void textSentFromTheChatScreenReachesTheOtherMemberAndRowTurnsSent() throws Exception {
        ImServerClient bob = client(BOB);
        String gid = groupWith(bob);

        Activity chat = Session.start(ChatDetailPresenter.goToChatDetail(gid, "项目组", 0));
        ((EditText) chat.findViewById(R.id.et_content)).setText("下午三点开会");
        chat.findViewById(R.id.btn_send).performClick();

        // The friend receives the typed text as a group message, iMsgType 1, with the content
        // Base64 encoded.
        JsonObject msg = pushed(bob);
        assertEquals(ME, msg.get("szSender").getAsString());
        assertEquals(1, msg.get("iMsgType").getAsInt());
        assertEquals("下午三点开会", Base64Tools.decode(msg.get("pContent").getAsString()));
        String id = msg.get("szMsgId").getAsString();
        // The row is looked up by the message id taken from the push; the wait ends once the row
        // exists and its flag is ISSENDSUCCEED.
        Session.until(() -> row(gid, id) != null
                && Constants.XmppConst.ISSENDSUCCEED.equals(row(gid, id).getIsFaild()));
    }

    @Test
    public void withdrawnMessageIsAnnouncedToTheOtherMember() throws Exception {
        ImServerClient bob = client(BOB);
        String gid = groupWith(bob);
        MessageBean sent = textBean(gid, "发错了");
        XmppTools.getInstance().sendMessage(sent);
        // The message must reach the friend first, so the withdrawal refers to a delivered id.
        assertEquals(sent.getMessageId(), pushed(bob).get("szMsgId").getAsString());

        XmppTools.getInstance().sendChatCancelMsg(sent);
        JsonObject cancel = pushed(bob);
        // The withdrawal goes out as iChatType 10, and its decoded content is a JSON object with
        // n_TYPE 7 and the withdrawn message id.
        assertEquals(10, cancel.get("iChatType").getAsInt());
        JsonObject body = com.google.gson.JsonParser.parseString(
                Base64Tools.decode(cancel.get("pContent").getAsString())).getAsJsonObject();
        assertEquals(7, body.get("n_TYPE").getAsInt());
        assertEquals(sent.getMessageId(), body.get("messageid").getAsString());
    }

    @Test
    public void messageArrivingInOpenChatIsReadAndSenderGetsTheReceipt() throws Exception {
        ImServerClient bob = client(BOB);
        Session.start(ChatDetailPresenter.goToChatDetail(BOB, "", 0));
        // The friend sends to the app's account while that chat screen is open; the app is
        // expected to answer with a readTick naming the account.
        bob.message(UUID.randomUUID().toString(), ME, 0, 0, "", "", 0, 0, Base64Tools.encode("收到请回复"));

        JsonObject tick = null;
        // Up to 100 rounds of a 50 ms main-looper idle and a 50 ms read, about 10 s in all; the
        // idling lets the app handle the message between reads.
        for (int i = 0; i < 100 && tick == null; i++) {
            Session.idle(50);
            tick = bob.next("readTick", 50);
        }
        assertNotNull("no read receipt", tick);
        assertEquals(ME, tick.getAsJsonArray("items").get(0).getAsJsonObject().get("szChatId").getAsString());
    }

    @Test
    public void offlineMessagesAreDeliveredAtNextLogin() throws Exception {
        XmppTools.getInstance().chatLogout();
        ChatLoginManager.getInstance().setDisConnectedState();
        ImServerClient bob = client(BOB);
        // the server drops the session when it reads the logout, on its own thread: until then the message goes out
        int code = 0;
        // Sends again, at most 20 times, until the server answers code 14, the result asserted
        // once the app's session has been dropped.
        for (int i = 0; i < 20 && code != 14; i++) {
            bob.message(UUID.randomUUID().toString(), ME, 0, 0, "", "", 0, 0, Base64Tools.encode("离线留言"));
            code = bob.next("msgResult", 3000).get("code").getAsInt();
            Session.idle(50);
        }
        assertEquals(14, code);

        // postReconnect(0) reconnects at once, after which the offline message must show as the
        // friend's latest message in the list cache.
        ChatLoginManager.getInstance().postReconnect(0);
        Session.until(() -> ChatLoginManager.getInstance().isIMConnected());
        Session.until(() -> "离线留言".equals(MessageListStatisCache.getInstance().getStatisInfo(BOB).getChatLastestMessage()));
    }

    @Test
    public void groupCreatedByTheAppReachesMembersAndTheirRenameComesBack() throws Exception {
        ImServerClient bob = client(BOB);
        String gid = "group_" + ME + "_" + System.currentTimeMillis();
        assertEquals(0, XmppTools.getInstance().createGroupRoom(gid, Collections.singletonList(BOB)));

        JsonObject made = bob.next("groupMade", 5000);
        assertNotNull(made);
        // The group announcement the friend receives lists its users, including the app's account.
        assertTrue(made.getAsJsonArray("users").toString().contains(ME));

        // The friend renames the group, and the app is expected to start ChatOperateIntentService
        // with the new name; Robolectric only queues that service.
        bob.group("rename", gid, null, null, "项目组", 0);
        Intent rename = null;
        for (int i = 0; i < 100 && rename == null; i++) {
            Session.idle(50);
            Intent next;
            // Drains every queued started-service intent each round and keeps the one flagged
            // FLAG_MODIFY_GROUP_NAME; the others are discarded.
            while ((next = shadowOf(Session.app()).getNextStartedService()) != null) {
                if (next.getIntExtra("key_type", -1) == ChatOperateIntentService.FLAG_MODIFY_GROUP_NAME) {
                    rename = next;
                }
            }
        }
        assertNotNull("rename not handed to ChatOperateIntentService", rename);
        assertEquals("项目组", rename.getStringExtra("key_group_name"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void messageTypeFollowsTheRecipientId() throws Exception {
        ImServerClient bob = client(BOB);
        String gid = groupWith(bob);

        // A group id as the recipient goes out as iMsgType 1 with the group as receiver.
        ChatClientManager.getInstance().sendMessage("m-group", gid, 0, Base64Tools.encode("大家好"), "", 0, 0, "");
        JsonObject toGroup = pushed(bob);
        assertEquals(1, toGroup.get("iMsgType").getAsInt());
        assertEquals(gid, toGroup.get("szRecver").getAsString());

        // A user jid with the IM domain goes out as iMsgType 0, with the receiver reduced to the
        // bare user id and the given message id kept.
        ChatClientManager.getInstance().sendMessage("m-jid", BOB + "@im.workchat.example", 0, Base64Tools.encode("你好"), "", 0, 0, "");
        JsonObject toJid = pushed(bob);
        assertEquals(0, toJid.get("iMsgType").getAsInt());
        assertEquals(BOB, toJid.get("szRecver").getAsString());
        assertEquals("m-jid", toJid.get("szMsgId").getAsString());
    }

    @Test
    public void sendWithoutConnectionFailsAndBroadcastsDisconnect() {
        // Only the XMPP logout is done here, and sending then has to broadcast
        // ACTION_SERVICE_DISCONNECT; the 100 ms idle lets that broadcast be recorded.
        XmppTools.getInstance().chatLogout();
        MessageBean bean = textBean("group_" + ME + "_offline", "发不出去");
        XmppTools.getInstance().sendMessage(bean);
        Session.idle(100);
        boolean disconnect = false;
        for (Intent i : shadowOf(Session.app()).getBroadcastIntents()) {
            disconnect |= com.snail.jj.broadcast.ReceiverActions.ACTION_SERVICE_DISCONNECT.equals(i.getAction());
        }
        assertTrue(disconnect);
    }

    @Test
    public void rejectedTokenEndsTheSessionAndOpensTheLoginPage() {
        ChatClientManager.getInstance().logout();
        ChatLoginManager.getInstance().setDisConnectedState();
        // The server never issued this token, so the reconnect is rejected: the login page is
        // started and the stored token is cleared to empty.
        SpUserUtils.getInstance().setToken("TGT-not-issued");
        ChatLoginManager.getInstance().postReconnect(0);
        Session.waitForStart(LoginModeUtils.getLoginPage());
        assertEquals("", SpUserUtils.getInstance().getToken());
    }

    /**
     * Builds an outgoing text message in the ISSENDING state, with a fresh UUID id, the account's
     * jid as sender and empty media fields.
     */
    private static MessageBean textBean(String chatJid, String text) {
        MessageBean bean = new MessageBean();
        bean.setDate(String.valueOf(System.currentTimeMillis()));
        bean.setMessageId(UUID.randomUUID().toString());
        bean.setIsFaild(Constants.XmppConst.ISSENDING);
        bean.setChatJid(chatJid);
        bean.setReadedMsgId("-1");
        bean.setSendJid(AccountUtils.getAccountJid());
        bean.setType("text");
        bean.setTypeex("");
        bean.setThumb("");
        bean.setUrl("");
        bean.setContent(text);
        return bean;
    }
}
