package com.snail.jj.block.chat.videoconference;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.CheckBox;

import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.utils.helper.VideoCallingHelper;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.VideoConferenceUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.VoiceInvite;
import com.snail.protosdk.RemoteMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;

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
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // what VideoConferenceUtils.callVideoMeetting does for a one-to-one chat once its checks pass
        String newRoom = VideoConferenceUtils.generateRoomId();
        VoiceInvite invite = new VoiceInvite();
        invite.setChatJid("u1002");
        invite.setRoomId(newRoom);
        invite.setInviterJid("u1001");
        invite.setType("video");
        XmppTools.getInstance().setVoiceInvite(invite);
        List<UserInfo> invited = new ArrayList<>();
        invited.add(new UserInfo("u1002", "李娜", "", ""));
        VideoCallingHelper.callWake(chat, VideoChattingActivity.class, "u1002", newRoom,
                new UserInfo("u1001", "张伟", "", ""), invited, -1);
        VideoChattingActivity call = open(chat);
        String roomId = room(call);

        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.ONLINE).equals(MeetingServer.members(roomId).get("u1001"))
                && MeetingServer.members(roomId).containsKey("u1002"));
        assertEquals(Integer.valueOf(MeetingServer.WAITING), MeetingServer.members(roomId).get("u1002"));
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
}
