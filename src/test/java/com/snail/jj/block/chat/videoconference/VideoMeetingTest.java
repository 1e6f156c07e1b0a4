package com.snail.jj.block.chat.videoconference;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.fragment.migration.UserFragmentMigration;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.VideoConferenceUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.protosdk.RemoteMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import server.MeetingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video meetings from the app's screens, logged in, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class VideoMeetingTest {
    private final List<RemoteMember> remotes = new ArrayList<>();

    /** The state a finished login leaves: the account, its name, avatar and password kept. */
    public static void signIn() {
        server.StubServer.ensureStarted();
        SpUtils.getInstance().init(RuntimeEnvironment.getApplication());
        AccountUtils.saveAccountName("u1001");
        AccountUtils.savePassword("123456");
        AccountUtils.saveName("张伟");
        AccountUtils.saveHeadPic("{\"sAvatar\":\"\"}");
    }

    @Before
    public void setUp() {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    @After
    public void tearDown() {
        // leave the room the way hanging up does; the screen itself is dropped with the test
        WebRTCServiceHelper.getInstance().loginOut();
        WebRTCServiceHelper.getInstance().releaseSDK();
        WebRTCServiceHelper.getInstance().disposed();
        for (RemoteMember r : remotes) {
            r.close();
        }
    }

    private RemoteMember remote(String userId) {
        RemoteMember r = new RemoteMember(userId);
        remotes.add(r);
        return r;
    }

    /** The call screen the app asked to start, started. */
    private VideoChattingActivity open(Activity from) {
        Intent call = shadowOf(from).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(VideoChattingActivity.class.getName(), call.getComponent().getClassName());
        return Robolectric.buildActivity(VideoChattingActivity.class, call).setup().get();
    }

    private static String room(Activity a) {
        return a.getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
    }

    @Test
    public void meetingFromAChatOpensTheRoomWithTheInvitedMember() throws Exception {
        Session.start(MainFragmentActivity.class, Session.login());
        ChatDetailActivity chat = Session.start(ChatDetailActivity.class, ChatDetailPresenter.goToChatDetail("u1002"));
        // the chat's "more" panel: 发起视频会议
        ((GridView) chat.findViewById(com.snail.jj.R.id.gv_more)).performItemClick(null, 4, 4);
        VideoChattingActivity call = Session.start(VideoChattingActivity.class, Session.waitForStart(VideoChattingActivity.class));
        String roomId = room(call);

        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.ONLINE).equals(MeetingServer.members(roomId).get("u1001"))
                && MeetingServer.members(roomId).containsKey("u1002"));
        assertEquals(Integer.valueOf(MeetingServer.WAITING), MeetingServer.members(roomId).get("u1002"));
        assertEquals("u1002", XmppTools.getInstance().getVoiceInvite().getChatJid());
    }

    @Test
    public void acceptingAnInviteJoinsTheSameRoom() throws Exception {
        RemoteMember lina = remote("u1002").join("rtc-invite-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // the invite message's "join" runs this with the room it names
        VideoConferenceUtils.callVideoMeeting(chat, "u1002", "rtc-invite-1");
        open(chat);

        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.ONLINE).equals(MeetingServer.members("rtc-invite-1").get("u1001")));
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));
        assertEquals("u1001", lina.await(52).getAsJsonObject("user").get("key").getAsString());
    }

    @Test
    public void muteIsSeenByTheOtherMember() throws Exception {
        RemoteMember lina = remote("u1002").join("rtc-controls-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        VideoConferenceUtils.callVideoMeeting(chat, "u1002", "rtc-controls-1");
        VideoChattingActivity call = open(chat);
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));

        CheckBox mute = call.findViewById(com.dalleto.webrtc.R.id.mute_state);
        mute.setPressed(true);
        mute.performClick();
        String medias = null;
        for (int i = 0; i < 20 && (medias == null || medias.contains("a")); i++) {
            com.google.gson.JsonObject e = lina.await(61);
            medias = e.getAsJsonObject("attrs").get("medias").getAsString();
        }
        assertTrue(!medias.contains("a"));
    }

    @Test
    public void hostMutesAMemberFromTheMemberPanel() throws Exception {
        RemoteMember lina = remote("u1002").join("rtc-host-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        VideoConferenceUtils.callVideoMeeting(chat, "u1002", "rtc-host-1");
        VideoChattingActivity call = open(chat);
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));
        lina.roomAttr("master", "u1001");
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor());

        call.toggleRoleLayers(true, 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        androidx.recyclerview.widget.RecyclerView members = call.findViewById(com.dalleto.webrtc.R.id.role_containor);
        members.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 480, 800);
        android.view.View linaRow = null;
        for (int i = 0; i < members.getChildCount(); i++) {
            android.widget.TextView name = members.getChildAt(i).findViewById(com.dalleto.webrtc.R.id.user_name);
            if (name != null && "李娜".contentEquals(name.getText())) {
                linaRow = members.getChildAt(i);
            }
        }
        assertNotNull(linaRow);
        linaRow.findViewById(com.dalleto.webrtc.R.id.user_mute_status).performClick();
        RemoteMember.pumpUntil(() -> "u1002".equals(MeetingServer.roomAttrs("rtc-host-1").get("banAudio")));
    }

    @Test
    public void memberViewsGoFromGridToGalleryToFullScreenAndBackAndTheHudShowsTheLink() throws Exception {
        remote("u1002").join("rtc-views-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        VideoConferenceUtils.callVideoMeeting(chat, "group_views", "rtc-views-1");
        VideoChattingActivity call = open(chat);
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));
        UserFragmentMigration users = (UserFragmentMigration) call.getFragmentManager().findFragmentByTag("CallPhoneGroupFragment");
        assertEquals(0, users.getLayoutMode());

        // paged grid: a tile with video opens the gallery, a double tap on the large view full screen
        int lina = users.memberOperatorHelper.searchUserBeanIndex("u1002");
        RemoteMember.pumpUntil(() -> users.memberOperatorHelper.searchUserBean("u1002").getMediaState().contains("v"));
        View tile = shown(users.getView().findViewById(com.dalleto.webrtc.R.id.videoGroup), lina);
        tile.performClick();
        idle();
        assertEquals(1, users.getLayoutMode());
        ViewPager2 pager = users.getView().findViewById(com.dalleto.webrtc.R.id.large_view);
        View large = shown(pager, pager.getCurrentItem());
        large.performClick();
        large.performClick();
        idle();
        assertEquals(2, users.getLayoutMode());
        users.getView().findViewById(com.dalleto.webrtc.R.id.container).performClick();
        idle();
        assertEquals(1, users.getLayoutMode());

        // HUD: the SDK's link report fills the table, the signal icon shows and hides it
        TextView rtt = call.findViewById(com.dalleto.webrtc.R.id.rtt_content);
        RemoteMember.pumpUntil(() -> rtt.getText().toString().endsWith(" ms"));
        View table = call.findViewById(com.dalleto.webrtc.R.id.hudview_container);
        int before = table.getVisibility();
        call.findViewById(com.dalleto.webrtc.R.id.sigal_contain).performClick();
        assertTrue(before != table.getVisibility());
    }

    @Test
    public void screenShareOnAndOffAndTheFloatWindowAndPictureInPictureInTheBackground() throws Exception {
        remote("u1002").join("rtc-share-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        VideoConferenceUtils.callVideoMeeting(chat, "u1002", "rtc-share-1");
        Intent start = shadowOf(chat).getNextStartedActivity();
        ActivityController<VideoChattingActivity> controller = Robolectric.buildActivity(VideoChattingActivity.class, start).setup();
        VideoChattingActivity call = controller.get();
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));

        // share: the system asks for the screen, the grant switches the room to the shared screen
        CheckBox share = call.findViewById(com.dalleto.webrtc.R.id.switch_mode);
        share.setPressed(true);
        share.performClick();
        share.setPressed(false);
        ShadowActivity.IntentForResult ask = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(1, ask.requestCode);
        shadowOf(call).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        RemoteMember.pumpUntil(() -> "screen".equals(MeetingServer.roomAttrs("rtc-share-1").get("mode")));

        // in the background without picture-in-picture the float window shows the call, back in front it goes
        controller.pause().stop();
        assertTrue(floatWindowShown(call));
        controller.restart().resume();
        idle();
        assertTrue(!floatWindowShown(call));

        call.findViewById(com.dalleto.webrtc.R.id.closed_screen_capture).performClick();
        RemoteMember.pumpUntil(() -> "video".equals(MeetingServer.roomAttrs("rtc-share-1").get("mode")));

        // with picture-in-picture, leaving the screen shrinks the call into it
        shadowOf(call.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        controller.pause();
        assertTrue(call.isInPictureInPictureMode());
        // closing the screen ends the call, so no later screen reopens it
        controller.stop().destroy();
    }

    @Test
    public void theMeetingLogReportsTheLoginAndALoginElsewhereToTheLogServer() throws Exception {
        remote("u1002").join("rtc-log-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        VideoConferenceUtils.callVideoMeeting(chat, "u1002", "rtc-log-1");
        open(chat);
        // WebRtcLogHelper hears BugMessageManager's login report and commits it
        RemoteMember.pumpUntil(() -> committed("rtc-log-1") != null);
        com.google.gson.JsonObject log = committed("rtc-log-1");
        assertTrue(log.get("keyWord2").getAsString().contains("登陆成功"));
        assertEquals("u1001", log.get("userId").getAsString());

        // the same account entering the room elsewhere is reported as a problem
        remote("u1001").join("rtc-log-1", "张伟", "av");
        RemoteMember.pumpUntil(() -> committed("rtc-log-1", "exception") != null);
        assertTrue(committed("rtc-log-1", "exception").get("keyWord2").getAsString().contains("异地登录"));
    }

    /** The link to the SDK log file that the latest committed problem report carries, or null. */
    private static String sdkLogLink() {
        com.google.gson.JsonObject logs = server.Store.get().settings("server", "logs");
        String link = null;
        if (logs.has("commitLog")) {
            for (com.google.gson.JsonElement e : logs.getAsJsonArray("commitLog")) {
                String message = e.getAsJsonObject().get("message").getAsString();
                if (message.contains("\"mettingSDKLog\":[\"")) {
                    link = com.google.gson.JsonParser.parseString(message).getAsJsonObject()
                            .getAsJsonArray("mettingSDKLog").get(0).getAsString();
                }
            }
        }
        return link;
    }

    private static com.google.gson.JsonObject committed(String roomId) {
        return committed(roomId, "statistics");
    }

    /** The log server's entry for the room with that status (keyWord3), or null. */
    private static com.google.gson.JsonObject committed(String roomId, String status) {
        com.google.gson.JsonObject logs = server.Store.get().settings("server", "logs");
        if (logs.has("commitLog")) {
            for (com.google.gson.JsonElement e : logs.getAsJsonArray("commitLog")) {
                com.google.gson.JsonObject o = e.getAsJsonObject();
                if (roomId.equals(o.get("keyWord1").getAsString()) && status.equals(o.get("keyWord3").getAsString())) {
                    return o;
                }
            }
        }
        return null;
    }

    private static boolean floatWindowShown(Activity call) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(call.getWindowManager())).getViews()) {
            if (v.findViewById(com.dalleto.webrtc.R.id.screen_show) != null) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** The child at the adapter position of a laid-out list or pager. */
    private static View shown(View list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        androidx.recyclerview.widget.RecyclerView rv = list instanceof ViewPager2
                ? (androidx.recyclerview.widget.RecyclerView) ((ViewGroup) list).getChildAt(0)
                : (androidx.recyclerview.widget.RecyclerView) list;
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }
}
