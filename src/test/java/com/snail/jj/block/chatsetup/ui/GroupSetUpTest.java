/*
 * Drives a group chat's set-up screen under Robolectric as the logged-in user ME, against groups
 * that each test writes straight into the server's Store through group(), which also records gid.
 * openChat and openSetUp open the screens on that gid, and tile and press find and click grid
 * cells. Each test then acts through real views, or through a second member's IM client from
 * client(), and waits until the server's Store, the local caches or database and the member grid
 * agree. Every client is kept in clients so the @After step closes it, even when the test fails.
 */
package com.snail.jj.block.chatsetup.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.helper.GagManager;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.ui.ChatGroupInputActivity;
import com.snail.jj.block.chat.ui.GagSetActivity;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.contacts.ui.base.Messenger;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.chatsdk.ImSession;
import com.snail.jj.db.manager.GroupChatDbManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.Constants;
import com.snail.jj.xmpp.GroupUtil;
import com.snail.jj.xmpp.bean.MessageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import server.ImServerClient;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group set-up from the group chat's menu (张伟, u1001, logged in), against the stand-in IM server
 * that keeps the members, the owner and the gags: add and remove members, pass ownership and quit,
 * gag; and what a gagged member sees when sending.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSetUpTest {
    /**
     * ME comes from Session and is the logged-in account; LINA and FANG are other member ids that
     * the tests seed into groups.
     */
    private static final String ME = Session.ME;
    private static final String LINA = "u1002";
    private static final String FANG = "u1003";
    /**
     * Shared between client() and closeClients(), so every IM connection a test opens is closed
     * after it.
     */
    private final List<ImServerClient> clients = new ArrayList<>();
    /**
     * Set by group() and read by openChat, members and the tests; each test seeds one group, and a
     * second group() call would replace it.
     */
    private String gid;

    /**
     * Stale handlers are removed before ImSession.login(), so the picker opened in the first test
     * that runs after this setup receives its own page message.
     */
    @Before
    public void login() throws Exception {
        // pickers that earlier tests finished but never destroyed stay registered with the app-wide
        // Messenger, and the first registered takes the new picker's page message
        Field handlers = Messenger.class.getDeclaredField("mMessageHandlers");
        // Only handlers that are Activities already finishing are dropped; any other handler stays
        // registered.
        handlers.setAccessible(true);
        ((List<?>) handlers.get(Messenger.getInstance())).removeIf(h -> h instanceof Activity && ((Activity) h).isFinishing());
        // a full login: the contact picker lists the enterprises it downloads
        ImSession.login();
    }

    /**
     * Runs after every test, including failed ones, so no IM connection outlives the test that
     * opened it.
     */
    @After
    public void closeClients() {
        for (ImServerClient c : clients) {
            c.close();
        }
    }

    /** A group on the server, owned by the first member. */
    private String group(String... members) {
        // The first member plus the first 8 characters of a random UUID gives a fresh id for each
        // test, even if the Store keeps groups from earlier tests; at least one member is needed,
        // or members[0] throws.
        Store.Group g = new Store.Group();
        g.groupId = "group_" + members[0] + "_" + UUID.randomUUID().toString().substring(0, 8);
        g.name = "项目组";
        // Argument order picks the owner: group(ME, ...) makes ME the owner, and group(LINA, ME,
        // ...) makes ME a plain member.
        g.ownerId = members[0];
        g.members.addAll(Arrays.asList(members));
        // The group must be in the Store before any screen opens, because the app reads it from
        // the server.
        Store.get().putGroup(g);
        gid = g.groupId;
        return gid;
    }

    /**
     * Opens a logged-in IM connection as uid, for server-side actions by another member, and
     * registers it for closing.
     */
    private ImServerClient client(String uid) throws Exception {
        ImServerClient c = ImSession.client(uid);
        clients.add(c);
        return c;
    }

    /**
     * Waits until the group cache holds gid, so the set-up screen and grid that follow never read
     * a group the cache has not loaded yet.
     */
    private Activity openChat() {
        Activity chat = Session.start(ChatDetailPresenter.goToChatDetail(gid, "项目组", 0));
        ImSession.until(() -> GroupChatCacheManager.getInstance().get(gid) != null);
        return chat;
    }

    /** The chat's set-up screen, opened from its menu, with the member grid loaded. */
    private ChatSetUpActivity openSetUp() {
        Activity chat = openChat();
        chat.findViewById(R.id.actionbar_menu_img).performClick();
        // Robolectric only records the set-up screen started for a result, so the test checks the
        // target class and then starts that screen itself with the same intent.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ChatSetUpActivity.class.getName(), started.intent.getComponent().getClassName());
        ChatSetUpActivity setUp = Session.start(ChatSetUpActivity.class, started.intent);
        GridView grid = setUp.findViewById(R.id.chatsetup_members);
        // ME is in every seeded group, so ME's tile appearing shows that the grid has loaded.
        Session.until(() -> tile(grid, ME) >= 0);
        return setUp;
    }

    /** The grid position of the member, or of the function tile ("+" 2, "-" 1) for a null user. */
    private static int tile(GridView grid, String userId, int... function) {
        // Scans the adapter in order: with a userId it compares getUserId, and with null it
        // matches the function tile whose getFuction equals function[0]; function[0] is read only
        // for function tiles, and -1 means absent, which the tests use to check that a member is
        // gone.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            HeadMemParam p = (HeadMemParam) grid.getAdapter().getItem(i);
            if (userId != null ? userId.equals(p.getUserId()) : p.isMemFuc() && p.getFuction() == function[0]) {
                return i;
            }
        }
        return -1;
    }

    private static void press(GridView grid, int position, int viewId) {
        // Builds a fresh row view for the position and clicks the child view with viewId, so the
        // click reaches whatever listener getView binds to that child; Session.idle(50) follows
        // before the caller continues.
        grid.getAdapter().getView(position, null, grid).findViewById(viewId).performClick();
        Session.idle(50);
    }

    private static List<String> members(String gid) {
        // A copy, so the caller compares a snapshot of the Store's member list rather than a list
        // the server may still change.
        return new ArrayList<>(Store.get().group(gid).members);
    }

    @Test
    public void memberPickedFromTheDirectoryIsAddedToTheGroup() {
        group(ME, LINA);
        ChatSetUpActivity setUp = openSetUp();
        GridView grid = setUp.findViewById(R.id.chatsetup_members);
        // Function 2 is the "+" tile, which starts the contact picker for a result.
        press(grid, tile(grid, null, 2), R.id.head_img);

        ShadowActivity.IntentForResult pick = shadowOf(setUp).getNextStartedActivityForResult();
        // The picker is built with a controller so it can be destroyed at the end; a finished
        // picker that is never destroyed would stay in Messenger for later tests.
        ActivityController<SelectContactActivity> controller = Robolectric.buildActivity(SelectContactActivity.class, pick.intent).setup();
        SelectContactActivity picker = controller.get();
        android.view.View content = picker.findViewById(R.id.select_contact_content);
        // The enterprise list comes from the full login done in @Before.
        Session.until(() -> Session.text(content, "蜗牛示例科技有限公司") != null);
        Session.click(content, "蜗牛示例科技有限公司");
        Session.until(() -> picker.findViewById(R.id.organization_structure_list) != null);
        ListView list = picker.findViewById(R.id.organization_structure_list);
        // Walks down the department rows to FANG's row, waiting for each row to load before
        // clicking it.
        for (String row : new String[]{"研发部", "移动开发组", "王芳"}) {
            Session.until(() -> Session.text(list, row) != null);
            Session.click(list, row);
        }
        picker.findViewById(R.id.select_contact_bottom_ok).performClick();
        Session.until(picker::isFinishing);
        // Robolectric does not pass the picker's result back to the set-up screen, so the test
        // hands it over explicitly.
        shadowOf(setUp).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.pause().stop().destroy();

        // The server's member list and the locally stored member names must both include FANG
        // before the grid check.
        ImSession.until(() -> members(gid).contains(FANG) && GroupUtil.getMemberNames(gid).contains(FANG));
        ImSession.until(() -> tile(grid, FANG) >= 0);
    }

    @Test
    public void ownerRemovesAMemberFromTheGrid() {
        group(ME, LINA, FANG);
        ChatSetUpActivity setUp = openSetUp();
        GridView grid = setUp.findViewById(R.id.chatsetup_members);
        Session.until(() -> tile(grid, FANG) >= 0);
        // Function 1 is the "-" tile, which puts the grid in delete mode; FANG's tile then has the
        // delete badge that is clicked next.
        press(grid, tile(grid, null, 1), R.id.head_img);
        press(grid, tile(grid, FANG), R.id.head_img_delete);

        ImSession.until(() -> !members(gid).contains(FANG) && !GroupUtil.getMemberNames(gid).contains(FANG));
        // The removal keeps the remaining members in their order: ME, then LINA.
        assertEquals(Arrays.asList(ME, LINA), members(gid));
        assertEquals(-1, tile(grid, FANG));
    }

    @Test
    public void unnamedGroupReadBackAfterARemovalKeepsItsMembersInitialsOnce() {
        group(ME, LINA, FANG);
        // An empty name is set on the stored group before any screen opens, so the group is
        // treated as unnamed from the start.
        Store.get().group(gid).name = "";
        ChatSetUpActivity setUp = openSetUp();
        GridView grid = setUp.findViewById(R.id.chatsetup_members);
        Session.until(() -> tile(grid, FANG) >= 0);
        press(grid, tile(grid, null, 1), R.id.head_img);
        press(grid, tile(grid, FANG), R.id.head_img_delete);
        ImSession.until(() -> !GroupUtil.getMemberNames(gid).contains(FANG));

        // the row now stores the initials of 张伟 and 李娜; reading it back must not add them again
        GroupChatDbManager db = MySqlFactory.getInstance().getGroupChatDbManager();
        // Members are stored as ids joined by "、", so a split length of 2 means the removal
        // reached the local row.
        ImSession.until(() -> db.queryGroupChatByChatId(gid).getMembersId().split("、").length == 2);
        // 4 is the length of the two remaining members' initials stored once; initials added again
        // on read-back would make the string longer.
        assertEquals(4, db.queryGroupChatByChatId(gid).getNameFirstLetter().length());
    }

    @Test
    public void membersTheOwnerRemovesTogetherAllLeaveTheStoredGroupAndTheGrid() throws Exception {
        // LINA owns this group, and u1004 is the last member, so its tile appearing means the grid
        // holds all four members.
        group(LINA, ME, FANG, "u1004");
        ImServerClient lina = client(LINA);
        ChatSetUpActivity setUp = openSetUp();
        GridView grid = setUp.findViewById(R.id.chatsetup_members);
        Session.until(() -> tile(grid, "u1004") >= 0);
        // LINA's client sends one delUser request for both ids; the app learns of the removal only
        // over IM.
        lina.group("delUser", gid, new String[]{FANG, "u1004"}, null, null, 0);

        ImSession.until(() -> !GroupUtil.getMemberNames(gid).contains(FANG) && tile(grid, FANG) < 0);
        // Both removed members drop out of the stored names at once, leaving LINA and ME in order.
        assertEquals(Arrays.asList(LINA, ME), GroupUtil.getMemberNames(gid));
        assertEquals(-1, tile(grid, "u1004"));
    }

    @Test
    public void ownerPassesOwnershipWhenQuittingAndLeavesTheGroup() {
        group(ME, LINA, FANG);
        ChatSetUpActivity setUp = openSetUp();
        GridView grid = setUp.findViewById(R.id.chatsetup_members);
        Session.until(() -> tile(grid, FANG) >= 0);
        // ME owns this group, so confirming the quit first starts a chooser for the new owner, for
        // a result.
        setUp.findViewById(R.id.chatsetup_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_ensure).performClick();

        ShadowActivity.IntentForResult choose = shadowOf(setUp).getNextStartedActivityForResult();
        ChatGroupInputActivity input = Session.start(ChatGroupInputActivity.class, choose.intent);
        ListView list = input.findViewById(R.id.lv_chat_group);
        Session.until(() -> Session.text(list, "李娜") != null);
        Session.click(list, "李娜");
        // The chooser's result is handed back by hand; only after it does the app pass ownership
        // to LINA, remove ME and finish the set-up screen.
        shadowOf(setUp).receiveResult(choose.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        ImSession.until(() -> LINA.equals(Store.get().group(gid).ownerId) && !members(gid).contains(ME)
                && setUp.isFinishing());
        // After quitting, the app returns to the main screen.
        Session.waitForStart(MainFragmentActivity.class);
    }

    @Test
    public void memberQuitsTheGroup() {
        // ME is not the owner here, so confirming goes straight to quitting, with no owner
        // chooser.
        group(LINA, ME, FANG);
        ChatSetUpActivity setUp = openSetUp();
        setUp.findViewById(R.id.chatsetup_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_ensure).performClick();

        ImSession.until(() -> !members(gid).contains(ME) && setUp.isFinishing());
        // The other members stay in their seeded order.
        assertEquals(Arrays.asList(LINA, FANG), members(gid));
    }

    @Test
    public void renamedGroupKeepsItsNewNameInTheCacheAndItsChatRow() throws Exception {
        group(ME, LINA);
        // A message from LINA gives the group a row in the chat list, so the rename has a row to
        // update.
        client(LINA).message(UUID.randomUUID().toString(), gid, 1, 0, "", "", 0, 0, Base64Tools.encode("开会了"));
        ChatSetUpActivity setUp = openSetUp();
        // Renaming before this row exists would leave the later getChatName check with no row to
        // read.
        ImSession.until(() -> MessageListStatisCache.getInstance().getStatisBean(gid) != null);
        setUp.findViewById(R.id.chatsetup_groupname_linear).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(setUp).getNextStartedActivityForResult();
        // The name-edit screen is not run; its OK result is fed back with the new name under the
        // extra key the set-up screen reads.
        shadowOf(setUp).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("key_chatsetup_group_name", "新项目组"));
        // The rename must reach the server, the group cache and the chat list row.
        ImSession.until(() -> "新项目组".equals(Store.get().group(gid).name)
                && "新项目组".equals(GroupChatCacheManager.getInstance().get(gid).getName())
                && "新项目组".equals(MessageListStatisCache.getInstance().getStatisBean(gid).getChatName()));
    }

    @Test
    public void ownerGagsAMemberWhoseMessagesAreThenRefusedAndLiftsIt() throws Exception {
        group(ME, LINA);
        ImServerClient lina = client(LINA);
        ChatSetUpActivity setUp = openSetUp();
        setUp.findViewById(R.id.chatsetup_gag_set).performClick();
        Intent list = Session.waitForStart(ChatGroupInputActivity.class);
        // The member list is opened with key_is_set_up_into 3 for the gag entry.
        assertEquals(3, list.getIntExtra("key_is_set_up_into", 0));
        ChatGroupInputActivity input = Session.start(ChatGroupInputActivity.class, list);
        ListView members = input.findViewById(R.id.lv_chat_group);
        Session.until(() -> Session.text(members, "李娜") != null);
        Session.click(members, "李娜");

        // Clicking a member who is not gagged opens the gag settings, and completing them with
        // their defaults gags LINA.
        GagSetActivity gagSet = Session.start(GagSetActivity.class, Session.waitForStart(GagSetActivity.class));
        gagSet.findViewById(R.id.btn_complete).performClick();
        ImSession.until(() -> GagManager.newInstance().isGag(gid, LINA) && gagSet.isFinishing());
        lina.message(UUID.randomUUID().toString(), gid, 1, 0, "", "", 0, 0, Base64Tools.encode("我能说话吗"));
        // While LINA is gagged the server answers her send with msgResult code 18, and after the
        // gag is lifted with 1.
        assertEquals(18, lina.next("msgResult", 3000).get("code").getAsInt());

        // an already gagged member: the cancel dialog lifts the gag
        Session.click(members, "李娜");
        // For a member who is already gagged, the click opens a dialog instead of the gag
        // settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.gag_cancel).performClick();
        ImSession.until(() -> !GagManager.newInstance().isGag(gid, LINA));
        lina.message(UUID.randomUUID().toString(), gid, 1, 0, "", "", 0, 0, Base64Tools.encode("谢谢"));
        assertEquals(1, lina.next("msgResult", 3000).get("code").getAsInt());
    }

    @Test
    public void gaggedMemberSendingFromTheChatGetsTheGagNotice() throws Exception {
        group(LINA, ME);
        ImServerClient lina = client(LINA);
        // The owner LINA gags ME with the value 10, which appears in the chat as a 10-minute
        // notice.
        lina.group("shutup", gid, null, ME, null, 10);
        assertEquals(1, lina.next("shutupResult", 3000).get("code").getAsInt());

        Activity chat = openChat();
        ((EditText) chat.findViewById(R.id.et_content)).setText("我被禁言了吗");
        chat.findViewById(R.id.btn_send).performClick();
        // the message is marked failed and the time left (PushValue) is shown as a notice in the chat
        Session.until(() -> Session.text(chat.findViewById(R.id.lv_chat), "10分钟") != null);
        // Reads the chat's stored messages back and finds the one just sent by its text.
        MessageBean sent = text(MySqlFactory.getInstance().getChatManager().queryMessageListDescByTableName(gid), "我被禁言了吗");
        assertEquals(Constants.XmppConst.ISSENDFAIL, sent.getIsFaild());
    }

    /**
     * Returns the first row whose content matches, and throws an AssertionError naming the text
     * when there is none, so a missing row fails the test.
     */
    private static MessageBean text(List<MessageBean> rows, String content) {
        for (MessageBean b : rows) {
            if (content.equals(b.getContent())) {
                return b;
            }
        }
        throw new AssertionError("no row " + content);
    }
}
