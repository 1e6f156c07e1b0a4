/*
 * Robolectric tests of one-to-one chat. Before each test the app logs in as u1001, and u2001
 * connects as a plain ImServerClient that is recorded in clients and closed afterwards. Messages
 * from the app are read from that client's "push" queue with pushed, and messages to the app are
 * sent with client.message and then awaited in the chat list or the database. Pictures, files and
 * voice notes go through the file server and are compared byte for byte after download. Helpers
 * poll in fixed rounds of idling the main looper, so queued UI work runs between checks.
 */
package com.snail.jj.block.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.chatfile.ChatFileActivity;
import com.snail.jj.block.chat.ui.chatfile.ChatFileBrowActivity;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.chatsdk.ImSession;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.service.DownloadService;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
import com.zhihu.matisse.Matisse;

import me.rosuh.filepicker.config.FilePickerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import server.ImServerClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One-to-one chat from a real login (张伟, u1001) with his friend 孙丽 (u2001), who is connected as a
 * plain IM client: text, picture, file and voice both ways through the chat screen and the file server;
 * forwarding, the chat's picture gallery and files screen, and a service number from the contacts tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailTest {
    private static final String ME = "u1001";
    private static final String BOB = "u2001";
    /**
     * Every connected client, so closeClients shuts each of them, the extra ones added by single
     * tests included.
     */
    private final List<ImServerClient> clients = new ArrayList<>();
    private ImServerClient bob;
    /**
     * The main screen from the login, used by the contacts tab test.
     */
    private MainFragmentActivity main;

    @Before
    public void loginAndConnect() throws Exception {
        main = ImSession.login();
        // the friend list is downloaded after the login
        Session.until(() -> FriendOperateUtil.judgeChat(BOB));
        bob = ImSession.client(BOB);
        clients.add(bob);
    }

    @After
    public void closeClients() {
        for (ImServerClient c : clients) {
            c.close();
        }
    }

    /**
     * Up to 200 rounds, each idling 20 ms and then waiting 20 ms for a "push". The test fails when
     * none arrives; otherwise the push's "msg" object is returned.
     */
    private static JsonObject pushed(ImServerClient c) throws Exception {
        JsonObject push = null;
        for (int i = 0; i < 200 && push == null; i++) {
            Session.idle(20);
            push = c.next("push", 20);
        }
        assertNotNull("nothing pushed", push);
        return push.getAsJsonObject("msg");
    }

    private static MessageBean row(String chatJid, String msgId) {
        return MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(chatJid, msgId);
    }

    /**
     * Up to 250 rounds of 20 ms until the row is marked ISSENDSUCCEED. The failure says whether
     * the row is absent or which state it holds.
     */
    private static void untilSent(String chatJid, String msgId) {
        for (int i = 0; i < 250; i++) {
            MessageBean row = row(chatJid, msgId);
            if (row != null && Constants.XmppConst.ISSENDSUCCEED.equals(row.getIsFaild())) {
                return;
            }
            Session.idle(20);
        }
        MessageBean row = row(chatJid, msgId);
        throw new AssertionError("not sent: " + (row == null ? "no row" : row.getIsFaild()));
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // The loop stops when read returns -1 at the end of the stream; with a non-empty
            // buffer it never returns 0.
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static File file(String name, byte[] data) throws Exception {
        // Writes under the app's external files directory, creating parent folders first.
        File f = new File(Session.app().getExternalFilesDir(null), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** The friend sends the same message back under a new id (as a forward does); returns the id. */
    private String echo(JsonObject msg) throws Exception {
        String id = UUID.randomUUID().toString();
        // Copies chat type, title, url, play length, data length and Base64 content from the
        // pushed message, so the app receives the same file or note under a new id.
        bob.message(id, ME, 0, msg.get("iChatType").getAsInt(), msg.get("szTitle").getAsString(), msg.get("szUrl").getAsString(),
                msg.get("iPlayDuring").getAsInt(), msg.get("uDataLen").getAsInt(), msg.get("pContent").getAsString());
        return id;
    }

    /** A device with its storage mounted and free space on it. */
    private static void mountStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers StatFs values for the external storage directory: 1,048,576 blocks with
        // 524,288 free and 524,288 available.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Robolectric does not run started services: run the download service's commands. */
    private static void runStartedDownloads() {
        Intent next;
        // Drains the queue of started services. Only download-service intents are run, by building
        // the service and calling startCommand with flags 0 and start id 1; others are dropped.
        while ((next = shadowOf(Session.app()).getNextStartedService()) != null) {
            if ("com.snail.service.ACTION_DOWNLOAD_SERVICE".equals(next.getAction())) {
                org.robolectric.Robolectric.buildService(DownloadService.class, next).create().startCommand(0, 1);
            }
        }
    }

    private static Activity openChatWithBob() {
        return Session.start(ChatDetailPresenter.goToChatDetail(BOB, "孙丽", 0));
    }

    /** Opens the "more" panel, presses the item at the position and returns the picker it starts. */
    private static Intent pickFromMore(Activity chat, int position) {
        // Storage and camera permissions are granted first, so pressing a picker item does not
        // stop at a permission request.
        shadowOf(Session.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        ((android.widget.CheckBox) chat.findViewById(R.id.rb_more)).setChecked(true);
        android.widget.GridView more = chat.findViewById(R.id.gv_more);
        more.performItemClick(null, position, position);
        // Lets the item's dialog or start happen before they are read.
        Session.idle(50);
        // Item 2 first asks which picker to use; the dialog's second row is pressed.
        if (position == 2) {
            // in-app list or the system file picker: the second row
            ShadowDialog.getLatestDialog().findViewById(R.id.chat_detail_link).performClick();
        }
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("no picker started", started);
        return started.intent;
    }

    @Test
    public void privateTextGoesBothWaysAfterLogin() throws Exception {
        Activity chat = openChatWithBob();
        ((EditText) chat.findViewById(R.id.et_content)).setText("周五一起吃饭吗");
        chat.findViewById(R.id.btn_send).performClick();

        // Type 0 text from ME to BOB, with the typed words Base64-encoded in pContent.
        JsonObject msg = pushed(bob);
        assertEquals(0, msg.get("iMsgType").getAsInt());
        assertEquals(ME, msg.get("szSender").getAsString());
        assertEquals(BOB, msg.get("szRecver").getAsString());
        assertEquals("周五一起吃饭吗", Base64Tools.decode(msg.get("pContent").getAsString()));
        // The local row must also turn to sent once the server has accepted it.
        untilSent(BOB, msg.get("szMsgId").getAsString());

        bob.message(UUID.randomUUID().toString(), ME, 0, 0, "", "", 0, 0, Base64Tools.encode("好呀"));
        Session.until(() -> Session.text(chat.findViewById(R.id.lv_chat), "好呀") != null);
    }

    @Test
    public void receivedTextFollowsAtTheEndButNotWhenScrolledUp() throws Exception {
        String last = null;
        // Five messages arrive before the chat opens; waiting for the last one in the database
        // makes the chat open with that history.
        for (int i = 1; i <= 5; i++) {
            last = UUID.randomUUID().toString();
            bob.message(last, ME, 0, 0, "", "", 0, 0, Base64Tools.encode("第" + i + "条"));
        }
        String lastId = last;
        Session.until(() -> row(BOB, lastId) != null);
        Activity chat = openChatWithBob();
        android.widget.ListView list = chat.findViewById(R.id.lv_chat);
        Session.until(() -> list.getCount() > 2);
        // The row count is taken once the list has loaded more than two rows.
        int rows = list.getCount();

        bob.message(UUID.randomUUID().toString(), ME, 0, 0, "", "", 0, 0, Base64Tools.encode("看到了吗"));
        Session.until(() -> list.getCount() == rows + 1);
        Session.idle(100);
        // With rows rows before, the new message sits at index rows, and at least index rows - 1
        // must be visible.
        assertTrue(list.getLastVisiblePosition() >= rows - 1);

        // scrolled up to the first message: the next one does not move the list
        list.setSelection(1);
        Session.idle(100);
        bob.message(UUID.randomUUID().toString(), ME, 0, 0, "", "", 0, 0, Base64Tools.encode("还在吗"));
        Session.until(() -> list.getCount() == rows + 2);
        Session.idle(100);
        assertEquals(1, list.getFirstVisiblePosition());
    }

    @Test
    public void textToSomeoneWhoIsNotAFriendIsNotSentAndAsksForFriendValidation() throws Exception {
        // 李娜 (u1002) is neither a colleague nor a friend of 孙丽
        XmppTools.getInstance().chatLogout();
        ChatLoginManager.getInstance().logoutByUser();
        Session.start(MainFragmentActivity.class, Session.login("13800000002", "123456"));
        Session.until(() -> ChatLoginManager.getInstance().isIMConnected()
                && ChatClientManager.getInstance().getStatus() == 2);
        Activity chat = openChatWithBob();
        ((EditText) chat.findViewById(R.id.et_content)).setText("还记得我吗");
        chat.findViewById(R.id.btn_send).performClick();

        String tip = chat.getString(R.string.cant_not_send_message_tip) + chat.getString(R.string.friend_validate);
        Session.until(() -> Session.text(chat.findViewById(R.id.lv_chat), tip) != null);
        // The newest row of u2001's chat is the typed text, marked ISSENDFAIL.
        MessageBean sent = MySqlFactory.getInstance().getChatManager().queryMessageListDescByTableName(BOB).get(0);
        assertEquals("还记得我吗", sent.getContent());
        assertEquals(Constants.XmppConst.ISSENDFAIL, sent.getIsFaild());
        // Nothing reaches the friend within 200 of the client's wait.
        assertNull(bob.next("push", 200));
    }

    /** A small JPEG on the device's storage. */
    private static byte[] jpeg() {
        // A 40 by 30 bitmap in one colour, compressed to JPEG at quality 90.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpg);
        return jpg.toByteArray();
    }

    /** Picks the picture in the gallery from the "more" panel; returns what the friend gets. */
    private JsonObject sendPicture(Activity chat, File pic) throws Exception {
        // Item 1 starts the gallery picker. Its result is delivered by hand with Matisse's
        // selection-path extra naming the one file.
        Intent pick = pickFromMore(chat, 1);
        Intent picked = new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH,
                new ArrayList<>(Collections.singletonList(pic.getAbsolutePath())));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked);
        return pushed(bob);
    }

    @Test
    public void pictureFromTheGalleryIsUploadedAndReachesTheFriend() throws Exception {
        byte[] jpg = jpeg();
        Activity chat = openChatWithBob();
        JsonObject msg = sendPicture(chat, file("lunch.jpg", jpg));

        // Chat type 4 marks a picture; the file server must return the very bytes that were
        // picked.
        assertEquals(4, msg.get("iChatType").getAsInt());
        assertArrayEquals(jpg, download(msg.get("szUrl").getAsString()));
        untilSent(BOB, msg.get("szMsgId").getAsString());

        String back = echo(msg);
        android.widget.ListView list = chat.findViewById(R.id.lv_chat);
        // The echoed row is found by its id used as a view tag, and the id must not appear as
        // visible text.
        Session.until(() -> Session.text(list, back) == null && list.findViewWithTag(back) != null);
        assertEquals("pic", row(BOB, back).getType());
    }

    @Test
    public void sentPictureOpensInTheGalleryAndIsListedInTheChatFiles() throws Exception {
        Activity chat = openChatWithBob();
        String id = sendPicture(chat, file("wall.jpg", jpeg())).get("szMsgId").getAsString();
        untilSent(BOB, id);
        android.widget.ListView list = chat.findViewById(R.id.lv_chat);
        Session.until(() -> Session.text(list, id) == null && list.findViewWithTag(id) != null);
        // Clicking the sent picture opens the gallery. Its scan button leads to the chat files
        // grid, where the picture's item opens the preview.
        list.findViewWithTag(id).performClick();

        ImageGalleryActivity gallery = Session.start(ImageGalleryActivity.class, Session.waitForStart(ImageGalleryActivity.class));
        gallery.findViewById(R.id.iv_scan).performClick();
        ChatFileActivity files = Session.start(ChatFileActivity.class, Session.waitForStart(ChatFileActivity.class));
        android.widget.GridView grid = ((com.snail.jj.widget.PullToRefreshGridView) files.findViewById(R.id.asset_grid)).getRefreshableView();
        // The grid fills later, so the item's position is polled first and read again once it is
        // there.
        Session.until(() -> itemOf(grid, id) >= 0);
        int at = itemOf(grid, id);
        grid.performItemClick(null, at, at);
        Intent preview = Session.waitForStart(ChatFileBrowActivity.class);
        Session.start(ChatFileBrowActivity.class, preview);
    }

    @Test
    public void pictureSavedFromTheGalleryThatIsClosedMeanwhileDoesNotCrash() throws Exception {
        Activity chat = openChatWithBob();
        String id = sendPicture(chat, file("keep.jpg", jpeg())).get("szMsgId").getAsString();
        untilSent(BOB, id);
        android.widget.ListView list = chat.findViewById(R.id.lv_chat);
        Session.until(() -> Session.text(list, id) == null && list.findViewWithTag(id) != null);
        list.findViewWithTag(id).performClick();
        org.robolectric.android.controller.ActivityController<ImageGalleryActivity> gallery = org.robolectric.Robolectric
                .buildActivity(ImageGalleryActivity.class, Session.waitForStart(ImageGalleryActivity.class)).setup();
        Session.idle(100);
        // Uncaught exceptions are collected instead of ending the test thread, and the old handler
        // comes back in finally for later tests.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler saved = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // save, then close the viewer before the saved picture is reported
            gallery.get().findViewById(R.id.iv_save).performClick();
            // Taps the photo and destroys the gallery before the save is reported back.
            gallery.get().findViewById(R.id.iv_photoview).performClick();
            gallery.pause().stop().destroy();
            File dir = new File(Constants.Files.SAVE_PATH);
            // Waits until the saved file appears in SAVE_PATH, then idles so late callbacks run
            // against the destroyed screen.
            Session.until(() -> dir.list() != null && dir.list().length > 0);
            Session.idle(200);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(saved);
        }
    }

    /** The grid position of the message, or -1. */
    private static int itemOf(android.widget.GridView grid, String msgId) {
        // The adapter is checked for null on each step; with none the result is -1.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MessageBean && msgId.equals(((MessageBean) item).getMessageId())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void fileFromThePickerIsUploadedAndReachesTheFriend() throws Exception {
        byte[] data = "季度报告 第三版\n".getBytes("UTF-8");
        File doc = file("report-q3.txt", data);

        Activity chat = openChatWithBob();
        Intent pick = pickFromMore(chat, 2);
        // The file picker screen is not run; its result is fed through FilePickerManager.saveData
        // before an empty OK result arrives.
        FilePickerManager.INSTANCE.saveData(Collections.singletonList(doc.getAbsolutePath()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // Confirms the send in the dialog shown for the picked file.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_ensure).performClick();

        JsonObject msg = pushed(bob);
        // Chat type 3 marks a file, and uDataLen equals the file's byte length.
        assertEquals(3, msg.get("iChatType").getAsInt());
        assertEquals(data.length, msg.get("uDataLen").getAsInt());
        assertArrayEquals(data, download(msg.get("szUrl").getAsString()));
        untilSent(BOB, msg.get("szMsgId").getAsString());

        // the friend's file is downloaded from its row
        String back = echo(msg);
        android.widget.ListView list = chat.findViewById(R.id.lv_chat);
        // The row is found through the activity's progress bar key for the message.
        Object progressKey = ((ChatDetailActivity) chat).getProgressBarKey(back);
        Session.until(() -> Session.text(list, back) == null && list.findViewWithTag(progressKey) != null);
        assertEquals("report-q3.txt", row(BOB, back).getContent());
        android.view.View fileRow = list.findViewWithTag(progressKey);
        // Climbs from the progress bar to the first ancestor with a click listener, which opens
        // the download screen.
        while (!fileRow.hasOnClickListeners()) {
            fileRow = (android.view.View) fileRow.getParent();
        }
        fileRow.performClick();
        Activity download = Session.start(Session.waitForStart(ChatDownloadActivity.class));
        // Storage is mounted before the download starts, so the file can be saved.
        mountStorage();
        download.findViewById(R.id.btn_down_open).performClick();
        // Each round runs any started download commands, then checks that the cached path holds a
        // file of the original length.
        Session.until(() -> {
            runStartedDownloads();
            return FilePathMsgCache.getIntance().get(back) != null
                    && new File(FilePathMsgCache.getIntance().get(back).getFilePath()).length() == data.length;
        });
    }

    @Test
    public void voiceNoteHeldAndReleasedIsUploadedAndReachesTheFriend() throws Exception {
        shadowOf(Session.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        mountStorage();
        Activity chat = openChatWithBob();
        ((android.widget.CheckBox) chat.findViewById(R.id.rb_talk)).setChecked(true);
        android.view.View talk = chat.findViewById(R.id.btn_talk);
        // Press, hold 2.5 s, release: the down and up events carry times 0 and 2500 ms at the same
        // point.
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        Session.idle(2500);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2500, android.view.MotionEvent.ACTION_UP, 10, 10, 0));

        JsonObject msg = pushed(bob);
        // Chat type 1 marks a voice note with a positive play length, and its file starts with the
        // RIFF header.
        assertEquals(1, msg.get("iChatType").getAsInt());
        assertTrue(msg.get("iPlayDuring").getAsInt() > 0);
        byte[] voice = download(msg.get("szUrl").getAsString());
        assertEquals("RIFF", new String(voice, 0, 4, "US-ASCII"));
        untilSent(BOB, msg.get("szMsgId").getAsString());

        // the friend's voice note is downloaded when it arrives
        String back = echo(msg);
        // A received voice note is fetched without a click, through the download service run here.
        Session.until(() -> {
            runStartedDownloads();
            return FilePathMsgCache.getIntance().get(back) != null
                    && new File(FilePathMsgCache.getIntance().get(back).getFilePath()).length() == voice.length;
        });
    }

    @Test
    public void aVoiceNoteSentAtTheMinuteKeepsItsFileWhenReleasedOverCancel() throws Exception {
        shadowOf(Session.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        mountStorage();
        Activity chat = openChatWithBob();
        ((android.widget.CheckBox) chat.findViewById(R.id.rb_talk)).setChecked(true);
        android.view.View talk = chat.findViewById(R.id.btn_talk);
        // Pressed at y 200, then moved to y 50, into the cancel area.
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 200, 0));
        // slid up into the cancel area and held past the 60 s limit: the note is sent by itself
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 500, android.view.MotionEvent.ACTION_MOVE, 10, 50, 0));
        Session.idle(2500);
        // Idles 2.5 s, then 59 s more, past the 60 s limit, so the note is pushed while the finger
        // is still down.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(59));
        JsonObject msg = pushed(bob);
        // Releasing afterwards over cancel must not delete the file of the note already sent.
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 61500, android.view.MotionEvent.ACTION_UP, 10, 50, 0));
        Session.idle(50);
        assertTrue(new File(FilePathMsgCache.getIntance().get(msg.get("szMsgId").getAsString()).getFilePath()).exists());
    }

    @Test
    public void receivedMessageIsForwardedToAnotherChatFromItsMenu() throws Exception {
        ImServerClient lina = ImSession.client("u1002");
        clients.add(lina);
        // 李娜's chat is among the recent ones
        lina.message(UUID.randomUUID().toString(), ME, 0, 0, "", "", 0, 0, Base64Tools.encode("在吗"));
        Session.until(() -> MessageListStatisCache.getInstance().getStatisBean("u1002") != null);

        Activity chat = openChatWithBob();
        bob.message(UUID.randomUUID().toString(), ME, 0, 0, "", "", 0, 0, Base64Tools.encode("会议改到四点"));
        menuOf(chat, "会议改到四点").findViewById(R.id.tipMenuTrans).performClick();

        ChatTransmitActivity transmit = Session.start(ChatTransmitActivity.class, Session.waitForStart(ChatTransmitActivity.class));
        android.widget.ListView chats = transmit.findViewById(R.id.lv_chat_main);
        // The recent chat list fills later, so its position is polled and then read again.
        Session.until(() -> position(chats, "u1002") >= 0);
        int at = position(chats, "u1002");
        chats.performItemClick(null, at, at);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_ensure).performClick();

        JsonObject msg = pushed(lina);
        assertEquals(0, msg.get("iMsgType").getAsInt());
        assertEquals("会议改到四点", Base64Tools.decode(msg.get("pContent").getAsString()));
        // The forward screen finishes once the message is sent.
        Session.until(transmit::isFinishing);
    }

    /** Long-presses the row showing the text, once it is there, and returns its menu. */
    private static android.view.View menuOf(Activity chat, String text) {
        android.view.View list = chat.findViewById(R.id.lv_chat);
        Session.until(() -> Session.text(list, text) != null);
        android.view.View row = Session.text(list, text);
        // Climbs from the text until a view consumes the long press; the menu is the newest popup
        // window.
        while (!row.performLongClick()) {
            row = (android.view.View) row.getParent();
        }
        return shadowOf(Session.app()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void receivedTextIsCopiedFromItsMenu() throws Exception {
        Activity chat = openChatWithBob();
        bob.message(UUID.randomUUID().toString(), ME, 0, 0, "", "", 0, 0, Base64Tools.encode("会议室在三楼"));
        menuOf(chat, "会议室在三楼").findViewById(R.id.tipMenuCopy).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied text must be the clipboard's first item.
        assertEquals("会议室在三楼", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void quoteTravelsWithTheReplyBothWaysAndTellsWhenTheQuotedOneIsWithdrawn() throws Exception {
        Activity chat = openChatWithBob();
        String asked = UUID.randomUUID().toString();
        bob.message(asked, ME, 0, 0, "", "", 0, 0, Base64Tools.encode("明天几点出发"));
        menuOf(chat, "明天几点出发").findViewById(R.id.tipMenuQuote).performClick();
        // The quote bar shows "sender:text" for the quoted message.
        assertEquals("孙丽:明天几点出发", ((android.widget.TextView) chat.findViewById(R.id.tv_quote)).getText().toString());
        ((EditText) chat.findViewById(R.id.et_content)).setText("八点");
        chat.findViewById(R.id.btn_send).performClick();

        JsonObject reply = pushed(bob);
        // A reply carries the quoted message's id in szUrl, and the quote bar hides after sending.
        assertEquals(asked, reply.get("szUrl").getAsString());
        assertEquals(android.view.View.GONE, chat.findViewById(R.id.view_quote).getVisibility());
        String replyId = reply.get("szMsgId").getAsString();
        untilSent(BOB, replyId);
        android.view.View list = chat.findViewById(R.id.lv_chat);
        Session.until(() -> Session.text(list, "孙丽:明天几点出发") != null);

        // the friend quotes the reply
        bob.message(UUID.randomUUID().toString(), ME, 0, 0, "", replyId, 0, 0, Base64Tools.encode("好的"));
        // The expected quote names the reply's sender as getNameByPinyin returns it.
        String mine = XmppTools.getInstance().getNameByPinyin(row(BOB, replyId).getSendJid()) + ":八点";
        Session.until(() -> Session.text(list, mine) != null);

        // the friend withdraws the question: the reply's quote says so
        JsonObject cancel = new JsonObject();
        // The withdrawal is a JSON notice with n_TYPE 7, the message id, chat, sender and name,
        // sent Base64-encoded with chat type 10.
        cancel.addProperty("n_TYPE", 7);
        cancel.addProperty("messageid", asked);
        cancel.addProperty("chatid", ME);
        cancel.addProperty("sender", BOB);
        cancel.addProperty("senderName", "孙丽");
        bob.message(UUID.randomUUID().toString(), ME, 0, 10, "", "", 0, 0, Base64Tools.encode(cancel.toString()));
        // The reply's quote must then show the quote_delete text.
        Session.until(() -> Session.text(list, chat.getString(R.string.quote_delete)) != null);
    }

    /** The list position (headers counted) of the recent chat with the id, or -1. */
    private static int position(android.widget.ListView list, String chatJid) {
        // Starts after the header views, since positions passed to performItemClick count them.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.snail.jj.xmpp.bean.StatisBean
                    && chatJid.equals(((com.snail.jj.xmpp.bean.StatisBean) item).getChatJid())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void serviceNumberOpensFromTheContactsTabAndTakesAMessage() {
        main.findViewById(R.id.tab_contact).performClick();
        Session.idle(200);
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The contacts page is the fragment at the pager's current item, taken from the
        // MainViewpager adapter.
        android.view.View contacts = ((com.snail.jj.block.main.MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        Session.click(contacts, main.getString(R.string.ct_serve_num));
        Activity numbers = Session.start(Session.waitForStart(com.snail.jj.block.chat.servenum.ChatServeNumActivity.class));
        android.view.View list = numbers.findViewById(R.id.lv_chat_main);
        Session.until(() -> Session.text(list, "会议助手") != null);
        Session.click(list, "会议助手");

        Intent open = Session.waitForStart(ChatDetailActivity.class);
        // The chat id the opened service number uses for its table and recent-chat entry.
        String service = "s_f84d705ae09f475d9343623e350fef42";
        Activity chat = Session.start(ChatDetailActivity.class, open);
        ((EditText) chat.findViewById(R.id.et_content)).setText("查询明天的会议");
        chat.findViewById(R.id.btn_send).performClick();
        Session.until(() -> MessageListStatisCache.getInstance().getStatisBean(service) != null);
        // The newest row of the service chat is the typed text, which must then reach the sent
        // state.
        MessageBean sent = MySqlFactory.getInstance().getChatManager().queryMessageListDescByTableName(service).get(0);
        assertEquals("查询明天的会议", sent.getContent());
        untilSent(service, sent.getMessageId());
    }
}
