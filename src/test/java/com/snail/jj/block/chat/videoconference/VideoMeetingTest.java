/*
 * Drives the app's video meetings end to end under Robolectric, always acting as account u1001.
 * Before each test, setUp signs in, clears any stored invite, grants permissions, allows overlays
 * and registers a front camera at index 0 and a back one at 1. After each test, tearDown logs out
 * of the meeting SDK, releases and disposes it, and calls RemoteMember.closeAll. Most tests first
 * have a RemoteMember join a room, then call join to store an invite and ask the app for that
 * room, and open to start the call screen the app requested. They then act on the call screen's
 * views and poll with RemoteMember.pumpUntil until MeetingServer's member states or room
 * attributes, or the SDK's UserStatusManager, show the effect. The helpers at the end find rows,
 * popups, windows and committed log entries.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.dalleto.webrtc.service.manager.BugMessageManager;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.layoutmanager.FloatLayoutCommonManager;
import com.dalleto.webrtc.ui.fragment.RoleFragment;
import com.dalleto.webrtc.ui.fragment.migration.UserFragmentMigration;
import com.google.gson.Gson;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.chat.voiceconference.VCSelectEmpActivity;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.chatsdk.ImSession;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Base64Tools;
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

import java.util.UUID;

import server.ImServerClient;
import server.MeetingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video meetings from the app's screens, logged in, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class VideoMeetingTest {
    /** 李娜 in the meeting that hostWithLina opens. */
    private RemoteMember lina;

    /** The state a finished login leaves: the account, its name, avatar and password kept. */
    public static void signIn() {
        // The server is started before anything else, and SpUtils is initialised with the
        // application before any account value is saved. After this, every test acts as u1001, the
        // id that the member checks below look up.
        server.StubServer.ensureStarted();
        SpUtils.getInstance().init(RuntimeEnvironment.getApplication());
        AccountUtils.saveAccountName("u1001");
        AccountUtils.savePassword("123456");
        AccountUtils.saveName("张伟");
        AccountUtils.saveHeadPic("{\"sAvatar\":\"\"}");
    }

    @Before
    public void setUp() {
        // signIn runs before every test, so each test starts from the same saved account whatever
        // an earlier test did, including the two tests that log out of chat.
        signIn();
        // XmppTools is reached through getInstance, so an invite stored by an earlier test would
        // otherwise still be there. Clearing it means getVoiceInvite reflects only what this test
        // stores.
        XmppTools.getInstance().setVoiceInvite(null);
        // Granting these permissions up front makes the app's checks for camera, microphone, audio
        // settings, network and storage succeed without a request dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Overlays are allowed so that the float window checked by floatWindowShown can be added
        // when the call goes to the background.
        ShadowSettings.setCanDrawOverlays(true);
        // Camera info 0 is registered as front-facing. Together with index 1 as the back camera
        // below, the call has two cameras to switch between.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // a phone's back camera too: the meeting starts on it (the switch box unchecked)
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
    }

    @After
    public void tearDown() {
        // leave the room the way hanging up does; the screen itself is dropped with the test
        WebRTCServiceHelper.getInstance().loginOut();
        WebRTCServiceHelper.getInstance().releaseSDK();
        WebRTCServiceHelper.getInstance().disposed();
        // Remote members are closed last, after the local side has left and the SDK is released.
        // WebRTCServiceHelper is reached through getInstance, which is why it is logged out,
        // released and disposed after every test.
        RemoteMember.closeAll();
    }

    /** A meeting from that chat that 李娜 is in, with the local user made host by the room. */
    private VideoChattingActivity hostWithLina(String chatJid, String roomId) throws Exception {
        // u1002 joins before the local user, so she is already in the room when the call screen
        // enters it. Her handle is kept in the field, which the host-mute test and the
        // refused-request test use later.
        lina = new RemoteMember("u1002").join(roomId, "李娜", "av");
        // A plain Activity serves as the chat screen. It only has to record the call screen that
        // callVideoMeeting starts from it.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, chatJid, roomId);
        VideoChattingActivity call = open(chat);
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));
        // Only once the SDK lists u1002 in the room does she set the room's master attribute to
        // u1001. The following wait returns when the SDK reports the local user as anchor, so
        // callers start with host rights.
        lina.roomAttr("master", "u1001");
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor());
        return call;
    }

    /** The call screen the app asked to start, started. */
    private VideoChattingActivity open(Activity from) {
        // getNextStartedActivity takes the intent off the queue of started activities, so each
        // open consumes one start. Opening twice needs two join calls, as the crash-report test
        // does. The two assertions fail if nothing was started or a different screen was.
        Intent call = shadowOf(from).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(VideoChattingActivity.class.getName(), call.getComponent().getClassName());
        // setup runs create, start, resume and the visible step, leaving the call screen in the
        // foreground when it is returned.
        return Robolectric.buildActivity(VideoChattingActivity.class, call).setup().get();
    }

    /** The invite row's "join": the invite is kept for the chat, then the room it names is entered. */
    private static void join(Activity chat, String chatJid, String roomId) {
        // The invite is filled as the chat's invite row would carry it: the chat id serves as both
        // inviter and chat, and the type is "video". It is stored in XmppTools before
        // callVideoMeeting runs.
        com.snail.jj.xmpp.bean.VoiceInvite invite = new com.snail.jj.xmpp.bean.VoiceInvite();
        invite.setInviterJid(chatJid);
        invite.setChatJid(chatJid);
        invite.setRoomId(roomId);
        invite.setType("video");
        XmppTools.getInstance().setVoiceInvite(invite);
        // The bare Activity is the context, and the call screen started from it is what open picks
        // up and checks.
        VideoConferenceUtils.callVideoMeeting(chat, chatJid, roomId);
    }

    private static String room(Activity a) {
        // The room id reaches the call screen as this intent extra. Tests that start the meeting
        // from the app's own UI read it back here, because they do not choose the id themselves.
        return a.getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
    }

    @Test
    public void meetingFromAChatOpensTheRoomWithTheInvitedMember() throws Exception {
        // The main screen is started with a login session first, so the chat opened next has a
        // logged-in app behind it.
        Session.start(MainFragmentActivity.class, Session.login());
        // goToChatDetail("u1002") gives the intent for the one-to-one chat with u1002.
        ChatDetailActivity chat = Session.start(ChatDetailActivity.class, ChatDetailPresenter.goToChatDetail("u1002"));
        // the chat's "more" panel: 发起视频会议
        ((GridView) chat.findViewById(com.snail.jj.R.id.gv_more)).performItemClick(null, 4, 4);
        // waitForStart returns the intent the chat used to start the call screen, and
        // Session.start brings that screen up with it.
        VideoChattingActivity call = Session.start(VideoChattingActivity.class, Session.waitForStart(VideoChattingActivity.class));
        String roomId = room(call);

        // The wait ends only when u1001 is ONLINE and u1002 has an entry at all. u1002 never joins
        // here, so her entry comes from the meeting's invite, and the next assertion requires
        // WAITING rather than ONLINE.
        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.ONLINE).equals(MeetingServer.members(roomId).get("u1001"))
                && MeetingServer.members(roomId).containsKey("u1002"));
        assertEquals(Integer.valueOf(MeetingServer.WAITING), MeetingServer.members(roomId).get("u1002"));
        // The invite the app stored for this meeting names the one-to-one chat, u1002, as its chat
        // id.
        assertEquals("u1002", XmppTools.getInstance().getVoiceInvite().getChatJid());
    }

    @Test
    public void aGroupChatsMeetingInvitesTheMembersPickedFromTheGroup() throws Exception {
        // Logging out of chat and IM, then logging in again, gives this test a fresh IM
        // connection. The wait returns only when IM reports connected and the client status equals
        // 2.
        XmppTools.getInstance().chatLogout();
        com.snail.jj.chatsdk.ChatLoginManager.getInstance().logoutByUser();
        Session.start(MainFragmentActivity.class, Session.login());
        Session.until(() -> com.snail.jj.chatsdk.ChatLoginManager.getInstance().isIMConnected()
                && com.snail.jj.chatsdk.ChatClientManager.getInstance().getStatus() == 2);
        // The group is written straight into the server store with three members and u1001 as
        // owner. The wait on GroupChatCacheManager ensures the app has loaded the group before the
        // more panel is used.
        server.Store.Group g = new server.Store.Group();
        g.groupId = "group_u1001_video";
        g.name = "项目组";
        g.ownerId = "u1001";
        g.members.addAll(java.util.Arrays.asList("u1001", "u1002", "u1003"));
        server.Store.get().putGroup(g);
        ChatDetailActivity chat = Session.start(ChatDetailActivity.class, ChatDetailPresenter.goToChatDetail(g.groupId, g.name, 0));
        com.snail.jj.chatsdk.ImSession.until(() -> com.snail.jj.block.chat.helper.GroupChatCacheManager.getInstance().get(g.groupId) != null);

        // 发起视频会议 in a group chat asks which members to call
        ((GridView) chat.findViewById(com.snail.jj.R.id.gv_more)).performItemClick(null, 4, 4);
        // In a group chat the same grid entry starts VCSelectEmpActivity for a result instead of
        // the call. The test builds that picker itself from the recorded intent.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(VCSelectEmpActivity.class.getName(), pick.intent.getComponent().getClassName());
        VCSelectEmpActivity picker = Session.start(VCSelectEmpActivity.class, pick.intent);
        ListView members = picker.findViewById(com.snail.jj.R.id.lv_chat_voice_select);
        // The member rows load asynchronously, so the test waits for the name before tapping.
        // rowOf climbs to the list's direct child, so the click lands on the whole row.
        Session.until(() -> Session.text(members, "王芳") != null);
        rowOf(members, "王芳").performClick();
        // The start button must finish the picker, leaving its result code and data to hand back.
        picker.findViewById(com.snail.jj.R.id.btn_voice_select_start).performClick();
        assertTrue(picker.isFinishing());

        // The picker's result does not reach the chat on its own here. It is delivered through the
        // chat's shadow, which runs the chat's result handling, and that in turn starts the call
        // screen.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        VideoChattingActivity call = Session.start(VideoChattingActivity.class, Session.waitForStart(VideoChattingActivity.class));
        String roomId = room(call);
        // Only the picked member is invited: u1003 shows as WAITING, while u1002, a group member
        // who was not picked, never gets an entry in the room.
        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.WAITING).equals(MeetingServer.members(roomId).get("u1003")));
        assertTrue(!MeetingServer.members(roomId).containsKey("u1002"));
    }

    @Test
    public void theInviteeTapsTheGroupsMeetingRowAndJoinsTheInvitersRoomAndSeesHerLeave() throws Exception {
        // 李娜 starts a video meeting from 研发部群 while 张伟 is offline: her app's invite (VideoConferenceUtils.sendInvite) is kept
        String group = "group_u1002_1577840400000";
        // The room id carries the current time, so each run uses a room id that differs from
        // earlier runs.
        String roomId = "rtc-invite-" + System.currentTimeMillis();
        // A separate IM client for u1002 sends the invite and the status queries as her app would.
        // It is closed in the finally block, so it is closed even when an assertion fails.
        ImServerClient linaIm = ImSession.client("u1002");
        try {
            // 张伟 is logged out (an earlier test's session reconnects otherwise); the server drops him on its own thread
            XmppTools.getInstance().chatLogout();
            com.snail.jj.chatsdk.ChatLoginManager.getInstance().logoutByUser();
            // The status query asks about Session.ME only. The loop idles 50 ms, sends the query
            // and reads iStatus from the first reply item, up to 100 times. It stops as soon as
            // the value is no longer 1, so at most about five seconds of idling plus reply waits
            // pass before the invite goes out.
            com.google.gson.JsonObject status = ImServerClient.op("status");
            status.add("users", new Gson().toJsonTree(new String[]{Session.ME}));
            int online = 1;
            for (int i = 0; i < 100 && online == 1; i++) {
                Session.idle(50);
                linaIm.send(status);
                online = linaIm.next("statusResult", 3000).getAsJsonArray("items").get(0).getAsJsonObject().get("iStatus").getAsInt();
            }
            // The payload names the group as chat room and the room id as both message and room
            // key, with meeting type "invite". It is turned into JSON by Gson, Base64-encoded and
            // sent as the message's extension next to the encoded display text. The reply must
            // carry code 14 before the test goes on.
            ChatExtendBean invite = new ChatExtendBean();
            invite.setChatRoomId(group);
            invite.setMessage(roomId);
            invite.setVoiceMeetingType("invite");
            invite.setVoiceRoomKey(roomId);
            invite.setN_TYPE(10);
            linaIm.message(UUID.randomUUID().toString(), Session.ME, 0, 10, Base64Tools.encode("邀请您进行视频会议"), "", 0, 0,
                    Base64Tools.encode(new Gson().toJson(invite)));
            assertEquals(14, linaIm.next("msgResult", 3000).get("code").getAsInt());

            // at login the room is checked: nobody is in it yet, so the group gets the meeting row
            ImSession.login();
            // The group's unread count reaching 1 shows that the app turned the invite it found at
            // login into exactly one new entry in that group.
            ImSession.until(() -> MessageListStatisCache.getInstance().getUnReadCount(group) == 1);

            // then she enters the room, and her app reports it to the IM server (not hung up)
            RemoteMember lina = new RemoteMember("u1002").join(roomId, "李娜", "av");
            com.google.gson.JsonObject report = ImServerClient.op("reportRoom");
            report.addProperty("room", roomId);
            report.addProperty("info", "u1002");
            report.addProperty("hangUp", false);
            linaIm.send(report);
            assertNotNull(linaIm.next("roomReport", 3000));

            // 张伟 opens the group and taps the row: the room is asked for and joined
            ChatDetailActivity chat = Session.start(ChatDetailActivity.class, ChatDetailPresenter.goToChatDetail(group, "研发部群", 0));
            ListView rows = chat.findViewById(com.snail.jj.R.id.lv_chat);
            // The row is found by the app's own string resource, so the lookup follows whatever
            // text the chat list shows for a video meeting row. Waiting for it covers the list
            // still loading after the chat opens.
            String text = chat.getString(com.snail.jj.R.string.chat_meeting_create_video);
            Session.until(() -> Session.text(rows, text) != null);
            Session.text(rows, text).performClick();
            Session.start(VideoChattingActivity.class, Session.waitForStart(VideoChattingActivity.class));
            // After the tap, three checks follow: the server lists u1001 ONLINE in the inviter's
            // room, the SDK sees u1002 online there, and the event u1002 awaits with 52 carries
            // u1001 as the user key.
            RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.ONLINE).equals(MeetingServer.members(roomId).get("u1001")));
            RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));
            assertEquals("u1001", lina.await(52).getAsJsonObject("user").get("key").getAsString());

            lina.leave();
            // This wait passes only once the SDK no longer counts u1002 as online in the room
            // after she leaves.
            RemoteMember.pumpUntil(() -> !WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));
        } finally {
            linaIm.close();
        }
    }

    @Test
    public void muteIsSeenByTheOtherMember() throws Exception {
        // This test declares its own RemoteMember, hiding the field that hostWithLina fills.
        RemoteMember lina = new RemoteMember("u1002").join("rtc-controls-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, "u1002", "rtc-controls-1");
        VideoChattingActivity call = open(chat);
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));

        // The box is set pressed before the click, as it is during a finger tap, and the click
        // then mutes the microphone.
        CheckBox mute = call.findViewById(com.dalleto.webrtc.R.id.mute_state);
        mute.setPressed(true);
        mute.performClick();
        // The loop reads the medias attribute from up to 20 events that u1002 awaits with 61. It
        // starts from null, so at least one event is read, and it stops once medias no longer
        // contains "a". For example, events with "av" and then "v" end the loop after two reads
        // with medias "v".
        String medias = null;
        for (int i = 0; i < 20 && (medias == null || medias.contains("a")); i++) {
            com.google.gson.JsonObject e = lina.await(61);
            medias = e.getAsJsonObject("attrs").get("medias").getAsString();
        }
        assertTrue(!medias.contains("a"));
    }

    @Test
    public void switchCameraSpeakerCameraOffAndHangUp() throws Exception {
        // For this test the package manager reports the telephony feature. The rest of the setup
        // matches the mute test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        RemoteMember lina = new RemoteMember("u1002").join("rtc-controls-2", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, "u1002", "rtc-controls-2");
        VideoChattingActivity call = open(chat);
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));
        // The member grid is the fragment tagged CallPhoneGroupFragment on the call screen. Its
        // memberOperatorHelper holds the user beans that are searched by id here and below.
        UserFragmentMigration users = (UserFragmentMigration) call.getFragmentManager().findFragmentByTag("CallPhoneGroupFragment");
        // the own camera's first frame opens the own tile
        RemoteMember.pumpUntil(() -> !users.memberOperatorHelper.searchUserBean("u1001").isClosedImageState());

        // the back camera gives way to the front one
        assertEquals(2, WebRTCServiceHelper.getInstance().requireMediaCapture());
        // The capture value reads 2 on entry and 1 after the switch button. This pair of
        // assertions relies on setUp having registered a back camera for the meeting to start on.
        call.findViewById(com.dalleto.webrtc.R.id.button_call_switch_camera).performClick();
        assertEquals(1, WebRTCServiceHelper.getInstance().requireMediaCapture());

        // the speaker box switches the sound between speaker and earpiece
        android.media.AudioManager audio = (android.media.AudioManager) call.getSystemService(android.content.Context.AUDIO_SERVICE);
        CheckBox speaker = call.findViewById(com.dalleto.webrtc.R.id.speaker_state);
        // The speaker state is read before the click, and the assertion only needs the opposite
        // afterwards, so it holds whichever audio route the call starts with.
        boolean speakerOn = audio.isSpeakerphoneOn();
        speaker.performClick();
        assertEquals(!speakerOn, audio.isSpeakerphoneOn());

        // camera off: the other member sees the video gone, and so does the member list
        CheckBox camera = call.findViewById(com.dalleto.webrtc.R.id.capture_state);
        // As with mute, the box is pressed, clicked and released. medias starts as "v", so at
        // least one event is read, and up to 20 are read until it drops "v". The local bean's
        // media state must also lose "v", so both the remote side and the member list see the
        // camera off.
        camera.setPressed(true);
        camera.performClick();
        camera.setPressed(false);
        String medias = "v";
        for (int i = 0; i < 20 && medias.contains("v"); i++) {
            com.google.gson.JsonObject e = lina.await(61);
            medias = e.getAsJsonObject("attrs").get("medias").getAsString();
        }
        assertTrue(!medias.contains("v"));
        assertTrue(!users.memberOperatorHelper.searchUserBean("u1001").getMediaState().contains("v"));

        // hanging up leaves the room
        call.findViewById(com.dalleto.webrtc.R.id.button_call_disconnect).performClick();
        // Hanging up must mark u1001 as LEFT in the server's member table and finish the call
        // screen.
        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.LEFT).equals(MeetingServer.members("rtc-controls-2").get("u1001")));
        assertTrue(call.isFinishing());
    }

    @Test
    public void hostMutesAMemberFromTheMemberPanel() throws Exception {
        VideoChattingActivity call = hostWithLina("u1002", "rtc-host-1");

        // The member-manager panel is opened, then the main looper runs for 300 ms, so its rows
        // are bound before memberRow searches them.
        call.toggleRoleLayers(true, RoleFragment.ROLE_MEMBER_MANAGER);
        idle();
        memberRow(call, "李娜").findViewById(com.dalleto.webrtc.R.id.user_mute_status).performClick();
        // The mute button on her row must lead to the room attribute banAudio naming u1002.
        RemoteMember.pumpUntil(() -> "u1002".equals(MeetingServer.roomAttrs("rtc-host-1").get("banAudio")));

        // a manager list that no longer names her demotes her, and a new host demotes this one
        com.dalleto.webrtc.service.manager.UserStatusManager roles = WebRTCServiceHelper.getInstance().requireUserStatusManager();
        // The manager attribute is set to u1002 and then emptied, and the SDK must follow both
        // changes. Setting master to u1002 then removes the anchor role from u1001, whose role the
        // SDK reports as 2 afterwards.
        lina.roomAttr("manager", "u1002");
        RemoteMember.pumpUntil(() -> roles.isManager("u1002"));
        lina.roomAttr("manager", "");
        RemoteMember.pumpUntil(() -> !roles.isManager("u1002"));
        lina.roomAttr("master", "u1002");
        RemoteMember.pumpUntil(() -> !roles.isAnchor());
        assertEquals(2, roles.searchUserInRoom("u1001").getRole());
    }

    @Test
    public void theHostMakesACoHostAndOnHangingUpHandsTheHostOver() throws Exception {
        VideoChattingActivity call = hostWithLina("group_pass", "rtc-pass-1");

        // the member panel's manager switch makes her co-host
        call.toggleRoleLayers(true, RoleFragment.ROLE_MEMBER_MANAGER);
        idle();
        // The manager switch on her row must make the server's manager attribute u1002. The panel
        // is then closed and the looper idled before hanging up.
        memberRow(call, "李娜").findViewById(com.dalleto.webrtc.R.id.user_manager_status).performClick();
        RemoteMember.pumpUntil(() -> "u1002".equals(MeetingServer.roomAttrs("rtc-pass-1").get("manager")));
        call.toggleRoleLayers(false, RoleFragment.ROLE_MEMBER_MANAGER);
        idle();

        // the host hanging up with others in the room picks who takes over, and leaves
        call.findViewById(com.dalleto.webrtc.R.id.button_call_disconnect).performClick();
        // As host with another member present, hanging up shows the member list to choose from.
        // Tapping her row, then "sure" in the popup, hands the role over: master becomes u1002,
        // manager is emptied and u1001 ends as LEFT.
        idle();
        memberRow(call, "李娜").performClick();
        idle();
        popup(call).findViewById(com.dalleto.webrtc.R.id.sure).performClick();
        RemoteMember.pumpUntil(() -> "u1002".equals(MeetingServer.roomAttrs("rtc-pass-1").get("master")));
        assertEquals("", MeetingServer.roomAttrs("rtc-pass-1").get("manager"));
        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.LEFT).equals(MeetingServer.members("rtc-pass-1").get("u1001")));
    }

    @Test
    public void aRefusedRequestToSpeakStillShowsRefusedWhenTheRequestListIsShownAgain() throws Exception {
        VideoChattingActivity call = hostWithLina("u1002", "rtc-lianmai-1");
        // u1002 sends a control message naming u1001 with audio and camera true. The wait ends
        // when the SDK holds a lianmai request from u1002.
        lina.message("", "{\"userId\":\"u1001\",\"audio\":true,\"camera\":true}", WebRTCServiceHelper.MSG_TYPE_CONTROL);
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().requireLianMai("u1002") != null);

        call.toggleRoleLayers(true, RoleFragment.ROLE_MEMBER_LIANMAI);
        idle();
        // Her request is refused with the panel's "no" button. The panel is then closed and
        // reopened so its rows are bound again, and the same button must still show the refused
        // label instead of being reset.
        memberRow(call, "李娜").findViewById(com.dalleto.webrtc.R.id.lianmai_action_no).performClick();
        call.toggleRoleLayers(false, RoleFragment.ROLE_MEMBER_LIANMAI);
        call.toggleRoleLayers(true, RoleFragment.ROLE_MEMBER_LIANMAI);
        idle();
        assertEquals("已拒绝", ((TextView) memberRow(call, "李娜").findViewById(com.dalleto.webrtc.R.id.lianmai_action_no)).getText().toString());
    }

    @Test
    public void aColleagueWhoDeclinedShowsSoAndTheHostInvitesHerAgainFromThePicker() throws Exception {
        // This test also starts the main screen with a login before joining, and the contact
        // picker used below runs in that logged-in app.
        Session.start(MainFragmentActivity.class, Session.login());
        RemoteMember lina = new RemoteMember("u1002").join("rtc-add-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, "group_add", "rtc-add-1");
        VideoChattingActivity call = open(chat);
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));

        // a decline reaches the meeting as the room's list of those who refused
        lina.roomAttr("refusal", "u1003");
        // A refusal attribute listing u1003 must create a bean for u1003, who never joined, with
        // online state user_refuse.
        UserFragmentMigration users = (UserFragmentMigration) call.getFragmentManager().findFragmentByTag("CallPhoneGroupFragment");
        RemoteMember.pumpUntil(() -> users.memberOperatorHelper.searchUserBean("u1003") != null
                && "user_refuse".equals(users.memberOperatorHelper.searchUserBean("u1003").getOnlineState()));

        // The add-members button starts SelectContactActivity for a result with msg_action_key
        // 1021. The test builds that picker itself from the recorded intent.
        call.findViewById(com.dalleto.webrtc.R.id.addMembers).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(1021, pick.intent.getIntExtra("msg_action_key", 0));
        ActivityController<SelectContactActivity> pickerScreen = Robolectric.buildActivity(SelectContactActivity.class, pick.intent).setup();
        SelectContactActivity picker = pickerScreen.get();
        // The picker is walked from its content view into the organisation list. The test then
        // taps two department rows and a member row, waiting for each row to load before clickRow
        // taps it.
        Session.click(picker.findViewById(com.snail.jj.R.id.select_contact_content), "蜗牛示例科技有限公司");
        Session.until(() -> picker.findViewById(com.snail.jj.R.id.organization_structure_list) != null);
        ListView list = picker.findViewById(com.snail.jj.R.id.organization_structure_list);
        for (String row : new String[]{"研发部", "移动开发组", "王芳"}) {
            Session.until(() -> Session.text(list, row) != null);
            clickRow(list, row);
        }
        // After OK finishes the picker, its controller is paused, stopped and destroyed. Its
        // result is then handed to the call screen through the shadow, as in the group chat test.
        picker.findViewById(com.snail.jj.R.id.select_contact_bottom_ok).performClick();
        Session.until(picker::isFinishing);
        pickerScreen.pause().stop().destroy();

        shadowOf(call).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Inviting u1003 again must make her WAITING and empty the server's refusal attribute.
        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.WAITING).equals(MeetingServer.members("rtc-add-1").get("u1003")));
        assertEquals("", MeetingServer.roomAttrs("rtc-add-1").get("refusal"));
        // the emptied refusal list, heard back from the room (a few SDK polls), marks no one: no member without an id
        int[] polls = {0};
        // The condition is false while the counter reads 0, 1 and 2, and true when it reads 3, so
        // the room is pumped for four checks. A one-element array holds the counter because a
        // lambda can only capture effectively final locals. After that, a search for an empty id
        // must find no bean.
        RemoteMember.pumpUntil(() -> polls[0]++ == 3);
        assertNull(users.memberOperatorHelper.searchUserBean(""));
    }

    @Test
    public void memberViewsGoFromGridToGalleryToFullScreenAndBackAndTheHudShowsTheLink() throws Exception {
        // Only the grid's state matters here, so the joining member's handle is not kept.
        new RemoteMember("u1002").join("rtc-views-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, "group_views", "rtc-views-1");
        VideoChattingActivity call = open(chat);
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));
        UserFragmentMigration users = (UserFragmentMigration) call.getFragmentManager().findFragmentByTag("CallPhoneGroupFragment");
        // The call opens in layout mode 0, the paged grid.
        assertEquals(0, users.getLayoutMode());

        // paged grid: a tile with video opens the gallery, a double tap on the large view full screen
        int lina = users.memberOperatorHelper.searchUserBeanIndex("u1002");
        // Her tile is located by her bean index. The test waits until her media state includes
        // "v", because the tile that opens the gallery is one with video. shown lays the grid out
        // at 480×800 so that her tile is bound.
        RemoteMember.pumpUntil(() -> users.memberOperatorHelper.searchUserBean("u1002").getMediaState().contains("v"));
        View tile = shown(users.getView().findViewById(com.dalleto.webrtc.R.id.videoGroup), lina);
        tile.performClick();
        idle();
        assertEquals(1, users.getLayoutMode());
        ViewPager2 pager = users.getView().findViewById(com.dalleto.webrtc.R.id.large_view);
        // In the gallery, the ViewPager2's current page is clicked twice in a row as the double
        // tap that gives mode 2. A click on the container then returns to mode 1.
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
        // Round-trip text ending in " ms" shows that the SDK's link report has filled the HUD. The
        // signal icon click must then change the table's visibility, whatever it was before.
        RemoteMember.pumpUntil(() -> rtt.getText().toString().endsWith(" ms"));
        View table = call.findViewById(com.dalleto.webrtc.R.id.hudview_container);
        int before = table.getVisibility();
        call.findViewById(com.dalleto.webrtc.R.id.sigal_contain).performClick();
        assertTrue(before != table.getVisibility());
    }

    @Test
    public void theFloatingLayoutLeavesAMemberFarBelowTheScreenOutAtEachScrollStep() {
        // FloatLayoutCommonManager is tested on its own, in a plain RecyclerView whose four blank
        // tiles match the parent. The constructor arguments are passed as they stand.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(a);
        FloatLayoutCommonManager manager = new FloatLayoutCommonManager(FloatLayoutCommonManager.FLOATINGTYPE.LEFT_BOTTOM, 1, 1, 1, 1, 0.4f, 0.4f);
        list.setLayoutManager(manager);
        list.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View tile = new View(parent.getContext());
                tile.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new androidx.recyclerview.widget.RecyclerView.ViewHolder(tile) { };
            }
            public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 4; }
        });
        // Measuring and laying out at 480×800 gives the manager a fixed screen to place tiles on
        // before any scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // a touch outside the floating window: the main grid scrolls; member 2 sits two screens down, out of sight
        manager.isDragging(240, 700);
        // Each of the three steps scrolls 100 px, so 100, 200 and then 300 px in total. After
        // every step, position 2 must still have no bound view holder.
        for (int step = 0; step < 3; step++) {
            list.scrollBy(0, 100);
            assertNull(list.findViewHolderForAdapterPosition(2));
        }
    }

    @Test
    public void aMemberWhoseLinkDropsInAGroupMeetingLeavesTheOthersInTheCall() throws Exception {
        RemoteMember lina = new RemoteMember("u1002").join("rtc-broken-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, "group_broken", "rtc-broken-1");
        VideoChattingActivity call = open(chat);
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));

        // her link drops and she does not come back: the meeting goes on without her
        lina.close();
        RemoteMember.pumpUntil(() -> !WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));
        // The main looper is advanced 11 seconds after her link drops, so any delayed handling
        // scheduled within that span runs. The call screen must still be open, and u1001 must
        // still be ONLINE in the room.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertTrue(!call.isFinishing());
        assertEquals(Integer.valueOf(MeetingServer.ONLINE), MeetingServer.members("rtc-broken-1").get("u1001"));
    }

    @Test
    public void whenAMemberStopsSharingHerScreenTheGridComesBackOnHerPage() throws Exception {
        // Four members join first, using their ids as display names. With the local user, the grid
        // holds five beans, which is what the wait below counts.
        java.util.Map<String, RemoteMember> others = new java.util.HashMap<>();
        for (String id : new String[]{"u1002", "u1003", "u1004", "u1005"}) {
            others.put(id, new RemoteMember(id).join("rtc-pages-1", id, "av"));
        }
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, "group_pages", "rtc-pages-1");
        VideoChattingActivity call = open(chat);
        UserFragmentMigration users = (UserFragmentMigration) call.getFragmentManager().findFragmentByTag("CallPhoneGroupFragment");
        RemoteMember.pumpUntil(() -> users.memberOperatorHelper.getBeansCount() == 5);
        assertEquals(0, users.getLayoutMode());

        // the member in the second tile shares her screen (full screen), then stops: the 2x2 grid shows her page
        String sharer = users.memberOperatorHelper.getBeanByIndex(1).getUserId();
        RemoteMember her = others.get(sharer);
        // The bean at index 1 is the second tile. That member sets shared to her client id and
        // mode to screen, which takes the grid to mode 2; setting mode to video takes it back to
        // 0.
        her.roomAttr("shared", her.clientId);
        her.roomAttr("mode", "screen");
        RemoteMember.pumpUntil(() -> users.getLayoutMode() == 2);
        her.roomAttr("mode", "video");
        RemoteMember.pumpUntil(() -> users.getLayoutMode() == 0);
        idle();
        // The 2x2 grid shows four tiles per page, so the expected page is the bean index divided
        // by 4. Index 1 gives page 0, and index 5 would give page 1.
        assertEquals(users.memberOperatorHelper.searchUserBeanIndex(sharer) / 4, users.getCurrentFragment().getCurrentPageIndex());
    }

    @Test
    public void screenShareOnAndOffAndTheFloatWindowAndPictureInPictureInTheBackground() throws Exception {
        new RemoteMember("u1002").join("rtc-share-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, "u1002", "rtc-share-1");
        // The start intent is taken directly and the controller is kept, so this test can drive
        // the call screen's lifecycle itself.
        Intent start = shadowOf(chat).getNextStartedActivity();
        ActivityController<VideoChattingActivity> controller = Robolectric.buildActivity(VideoChattingActivity.class, start).setup();
        VideoChattingActivity call = controller.get();
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));

        // share: the system asks for the screen, the grant switches the room to the shared screen
        CheckBox share = call.findViewById(com.dalleto.webrtc.R.id.switch_mode);
        // switch_mode asks the system for screen capture with request code 1. Answering RESULT_OK
        // with an empty intent is taken as the grant, after which the room's mode becomes screen
        // and the capture value 3.
        share.setPressed(true);
        share.performClick();
        share.setPressed(false);
        ShadowActivity.IntentForResult ask = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(1, ask.requestCode);
        shadowOf(call).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        RemoteMember.pumpUntil(() -> "screen".equals(MeetingServer.roomAttrs("rtc-share-1").get("mode")));
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireMediaCapture() == 3);

        // in the background without picture-in-picture the float window shows the call, back in front it goes
        controller.pause().stop();
        assertTrue(floatWindowShown(call));
        controller.restart().resume();
        idle();
        assertTrue(!floatWindowShown(call));

        // Closing screen capture returns the room to mode video and the capture value to 2, the
        // value it had before sharing.
        call.findViewById(com.dalleto.webrtc.R.id.closed_screen_capture).performClick();
        RemoteMember.pumpUntil(() -> "video".equals(MeetingServer.roomAttrs("rtc-share-1").get("mode")));
        // the capture is back on the camera the meeting started on
        assertEquals(2, WebRTCServiceHelper.getInstance().requireMediaCapture());

        // with picture-in-picture, leaving the screen shrinks the call into it
        shadowOf(call.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // Once the package manager reports picture-in-picture, pausing alone must put the call
        // into picture-in-picture mode.
        controller.pause();
        assertTrue(call.isInPictureInPictureMode());
        // closing the screen ends the call, so no later screen reopens it
        controller.stop().destroy();
    }

    @Test
    public void closingTheCallScreenKeepsTheAppsCrashHandler() throws Exception {
        new RemoteMember("u1002").join("rtc-crashhandler-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, "u1002", "rtc-crashhandler-1");
        ActivityController<VideoChattingActivity> controller = Robolectric.buildActivity(VideoChattingActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        RemoteMember.pumpUntil(() -> WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom("u1002"));
        // The call is hung up and its screen destroyed through the controller. Afterwards, the
        // JVM's default uncaught-exception handler must still be the app's CrashHandler instance.
        controller.get().findViewById(com.dalleto.webrtc.R.id.button_call_disconnect).performClick();
        controller.pause().stop().destroy();
        assertEquals(com.snail.jj.logcrash.CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void theMeetingLogReportsTheLoginAndALoginElsewhereToTheLogServer() throws Exception {
        new RemoteMember("u1002").join("rtc-log-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, "u1002", "rtc-log-1");
        // Only opening the call is needed here. The log server then receives an entry for the room
        // with status statistics, whose keyWord2 carries the login text and whose userId is u1001.
        open(chat);
        // WebRtcLogHelper hears BugMessageManager's login report and commits it
        RemoteMember.pumpUntil(() -> committed("rtc-log-1") != null);
        com.google.gson.JsonObject log = committed("rtc-log-1");
        assertTrue(log.get("keyWord2").getAsString().contains("登陆成功"));
        assertEquals("u1001", log.get("userId").getAsString());

        // the same account entering the room elsewhere is reported as a problem
        new RemoteMember("u1001").join("rtc-log-1", "张伟", "av");
        // A second member with the same account id joining the room must produce an exception
        // entry whose keyWord2 carries the login-elsewhere text.
        RemoteMember.pumpUntil(() -> committed("rtc-log-1", "exception") != null);
        assertTrue(committed("rtc-log-1", "exception").get("keyWord2").getAsString().contains("异地登录"));
    }

    @Test
    public void aMeetingLeftWithoutHangingUpIsReportedWithTheSdkLogAtTheNextMeeting() throws Exception {
        new RemoteMember("u1002").join("rtc-crash-1", "李娜", "av");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        join(chat, "u1002", "rtc-crash-1");
        open(chat);
        // The first meeting only has to reach the point where its login entry is committed.
        RemoteMember.pumpUntil(() -> committed("rtc-crash-1") != null);

        // the app dies here, without hanging up (its memory goes with it): the next meeting reports it with the SDK's log
        BugMessageManager.getInstance().clear();
        // The invite is cleared again, so the second join starts with no stored invite in
        // XmppTools.
        XmppTools.getInstance().setVoiceInvite(null);
        // the upload's end also reaches the chat uploads' listener, which is to query no chat table for it
        java.io.PrintStream stderr = System.err;
        // stderr is captured while the second meeting starts and uploads. The finally block
        // restores it and prints what was captured, so the output still appears, and the capture
        // is then checked for an SQLiteException.
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(printed, true));
        join(chat, "u1002", "rtc-crash-2");
        open(chat);
        String[] link = new String[1];
        try {
            // The assignment inside the condition keeps the last link read, so when the wait ends,
            // link[0] holds a non-null link ready to open.
            RemoteMember.pumpUntil(() -> (link[0] = sdkLogLink()) != null);
        } finally {
            System.setErr(stderr);
            stderr.print(printed);
        }
        org.junit.Assert.assertFalse(printed.toString().contains("SQLiteException"));
        // The link is opened as a URL and read as UTF-8. The uploaded SDK log must contain the
        // login line for the earlier room rtc-crash-1.
        try (java.io.InputStream in = new java.net.URL(link[0]).openStream()) {
            String log = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(log.contains("login u1001 rtc-crash-1"));
        }
    }

    /** The link to the SDK log file that the latest committed problem report carries, or null. */
    private static String sdkLogLink() {
        // The existing note gives the reason for synchronising on the logs object while its
        // commitLog array is walked.
        com.google.gson.JsonObject logs = server.Store.get().settings("server", "logs");
        String link = null;
        synchronized (logs) { // the server adds reports from its own threads
            // Every commitLog entry is checked, and a later match replaces an earlier one. The
            // link returned therefore comes from the last entry whose message holds a
            // mettingSDKLog array, parsed as JSON, taking the array's first string. With two
            // matching entries, the second one's link is returned.
            if (logs.has("commitLog")) {
                for (com.google.gson.JsonElement e : logs.getAsJsonArray("commitLog")) {
                    String message = e.getAsJsonObject().get("message").getAsString();
                    if (message.contains("\"mettingSDKLog\":[\"")) {
                        link = com.google.gson.JsonParser.parseString(message).getAsJsonObject()
                                .getAsJsonArray("mettingSDKLog").get(0).getAsString();
                    }
                }
            }
        }
        return link;
    }

    private static com.google.gson.JsonObject committed(String roomId) {
        // The login entry for a room is the one whose status is statistics.
        return committed(roomId, "statistics");
    }

    /** The log server's entry for the room with that status (keyWord3), or null. */
    private static com.google.gson.JsonObject committed(String roomId, String status) {
        // Entries match on keyWord1 for the room and keyWord3 for the status. The first match in
        // commitLog order is returned.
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

    /** The row of the host panel (opened with toggleRoleLayers) that shows that name. */
    private static View memberRow(Activity call, String name) {
        // The panel list is measured and laid out at 480×800 before its children are read, so the
        // rows that fit that span are bound; rows beyond it are not searched. A missing name fails
        // with an AssertionError.
        androidx.recyclerview.widget.RecyclerView members = call.findViewById(com.dalleto.webrtc.R.id.role_containor);
        members.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 480, 800);
        for (int i = 0; i < members.getChildCount(); i++) {
            TextView shown = members.getChildAt(i).findViewById(com.dalleto.webrtc.R.id.user_name);
            if (shown != null && name.contentEquals(shown.getText())) {
                return members.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** The confirmation popup the host's choices show. */
    private static View popup(Activity call) {
        // The popup is not in the activity's view tree. The windows added through the window
        // manager are scanned instead, and the first one containing lianmai_request_content is
        // returned.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(call.getWindowManager())).getViews()) {
            if (v.findViewById(com.dalleto.webrtc.R.id.lianmai_request_content) != null) {
                return v;
            }
        }
        throw new AssertionError("no popup");
    }

    /** The list's row that shows the text. */
    private static View rowOf(ListView list, String text) {
        // Session.text finds the view showing the text, and the loop climbs parents up to the
        // list's direct child, which is the row. Callers wait for the text to appear first, since
        // the climb starts from that view.
        View row = Session.text(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static void clickRow(ListView list, String text) {
        // performItemClick with the row's position and id runs the list's item-click listener as a
        // tap on that row would. The 100 ms idle lets the picker react before the next row is
        // looked for.
        View row = rowOf(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Session.idle(100);
    }

    private static boolean floatWindowShown(Activity call) {
        // Returns true when any window added through the window manager contains screen_show.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(call.getWindowManager())).getViews()) {
            if (v.findViewById(com.dalleto.webrtc.R.id.screen_show) != null) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Runs the main looper for 300 ms of virtual time, so posted and delayed work due within
        // it, such as a panel binding its rows, is done.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** The child at the adapter position of a laid-out list or pager. */
    private static View shown(View list, int position) {
        // Uses the same 480×800 layout as memberRow. A ViewPager2's first child is its internal
        // RecyclerView, so that is searched; a plain list is cast directly. A position with no
        // bound holder fails the assertion.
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
