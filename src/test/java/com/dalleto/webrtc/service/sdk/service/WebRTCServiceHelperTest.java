package com.dalleto.webrtc.service.sdk.service;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dalleto.webrtc.service.sdk.bean.LoginResultBean;
import com.dalleto.webrtc.service.sdk.bean.RoomStatusBean;
import com.dalleto.webrtc.service.sdk.bean.SpeakerBean;
import com.dalleto.webrtc.service.sdk.bean.UserStatusBean;
import com.dalleto.webrtc.service.sdk.helper.LogOperatorHelper;
import com.dalleto.webrtc.service.sdk.interfaces.NotifyListener;
import com.dalleto.webrtc.service.sdk.service.listener.ServiceListener;
import com.dalleto.webrtc.ui.bean.ControlUserBean;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.ui.bean.WUser;
import com.snail.protosdk.NetStatusReport;
import com.snail.protosdk.RemoteMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.MeetingServer;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebRTCServiceHelperTest {
    private final Recorder events = new Recorder();
    private final WebRTCServiceHelper helper = WebRTCServiceHelper.getInstance();
    private final List<RemoteMember> remotes = new ArrayList<>();
    private boolean started;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // the meeting screens register their problem-report listener before logging in
        LogOperatorHelper.getInstance().registerListener((type, message) -> { });
    }

    @After
    public void tearDown() {
        helper.loginOut();
        helper.releaseSDK();
        helper.disposed();
        for (RemoteMember r : remotes) {
            r.close();
        }
    }

    private RemoteMember remote(String userId) {
        RemoteMember r = new RemoteMember(userId);
        remotes.add(r);
        return r;
    }

    private void joinAs(String userId, String roomId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        helper.refreshUserState(new UserInfo(userId, "张伟", "", "", userId));
        helper.init(context, new ServiceListener() {
            @Override
            public void onStart() {
                started = true;
            }

            @Override
            public void onDisconnected() {
            }
        }, events);
        RemoteMember.pumpUntil(() -> started);
        helper.login(roomId, false, true, true, "av");
        RemoteMember.pumpUntil(() -> events.success != null);
    }

    @Test
    public void twoMembersMeetAndLeave() throws Exception {
        joinAs("u1001", "room-meet");
        assertEquals(0, events.success.getCode());
        WUser self = events.success.getwUserList().get(0);
        assertEquals("u1001", self.getUserId());
        assertEquals(1, self.getStatus());

        RemoteMember lina = remote("u1002").join("room-meet", "李娜", "av");
        RemoteMember.pumpUntil(() -> events.added.contains("u1002"));
        assertTrue(helper.requireUserStatusManager().isUserOnlineInRoom("u1002"));
        assertEquals(Integer.valueOf(1), MeetingServer.members("room-meet").get("u1001"));

        lina.leave();
        RemoteMember.pumpUntil(() -> events.leaved.contains("u1002"));
        assertFalse(helper.requireUserStatusManager().isUserOnlineInRoom("u1002"));
    }

    @Test
    public void unknownAccountIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        helper.refreshUserState(new UserInfo("nobody", "无名", "", "", "nobody"));
        helper.init(context, null, events);
        helper.login("room-refused", false, true, true, "av");
        RemoteMember.pumpUntil(() -> events.failed != null);
        assertEquals(MeetingServer.ERR_UNKNOWN_USER, events.failed.getCode());
        assertTrue(MeetingServer.members("room-refused").isEmpty());
    }

    @Test
    public void attributesReachEveryMember() throws Exception {
        joinAs("u1001", "room-attrs");
        RemoteMember lina = remote("u1002").join("room-attrs", "李娜", "av");
        RemoteMember.pumpUntil(() -> events.added.contains("u1002"));

        lina.roomAttr("master", "u1002");
        RemoteMember.pumpUntil(() -> "u1002".equals(helper.requireUserStatusManager().getAnchor()));
        assertTrue(events.room.isAnchorUpdate());

        helper.updateRoomAttr("banAudio", "u1002");
        RemoteMember.pumpUntil(() -> helper.requireUserStatusManager().isContainLocalAbandonAudio("u1002"));
        assertEquals("u1002", MeetingServer.roomAttrs("room-attrs").get("banAudio"));

        // the screens change their own media state with the two-argument form
        helper.updateUserAttr("medias", "a");
        RemoteMember.pumpUntil(() -> events.userStatus != null && "a".equals(events.userStatus.getMediaState()));
        assertEquals("u1001", events.userStatus.getUserId());
    }

    @Test
    public void messagesGoToTheirTargetAndControlRequestsAreKept() throws Exception {
        joinAs("u1001", "room-msg");
        helper.updateRoomAttr("master", "u1001");
        RemoteMember lina = remote("u1002").join("room-msg", "李娜", "av");
        RemoteMember.pumpUntil(() -> events.added.contains("u1002") && helper.requireUserStatusManager().isAnchor());

        lina.message("", "大家好", "李娜");
        RemoteMember.pumpUntil(() -> !events.messages.isEmpty());
        assertEquals("u1002:大家好:李娜", events.messages.get(0));

        helper.sendMsg("u1002", "收到", 6, "张伟");
        com.google.gson.JsonObject got = lina.await(63);
        assertEquals("收到", got.get("data").getAsString());
        assertEquals("张伟", got.get("token").getAsString());

        // a member asks the host to speak: kept for the host, not shown as chat
        lina.message("",
                "{\"userId\":\"u1001\",\"audio\":true,\"camera\":true,\"status\":0}", WebRTCServiceHelper.MSG_TYPE_CONTROL);
        RemoteMember.pumpUntil(() -> helper.requireUserStatusManager().requireLianMai("u1002") != null);
        ControlUserBean request = helper.requireUserStatusManager().requireLianMai("u1002");
        assertTrue(request.isAudio() && request.isCamera());
        assertEquals(1, events.messages.size());
    }

    @Test
    public void invitedMembersWaitAndCanBeWithdrawn() throws Exception {
        joinAs("u1001", "room-invite");
        List<UserInfo> invite = new ArrayList<>();
        invite.add(new UserInfo("u1003", "王强", "", "", "u1003"));
        helper.addMember(invite, true);
        RemoteMember.pumpUntil(() -> events.waiting.contains("u1003"));
        assertEquals(Integer.valueOf(MeetingServer.WAITING), MeetingServer.members("room-invite").get("u1003"));

        List<String> withdraw = new ArrayList<>();
        withdraw.add("u1003");
        helper.removeMembers(withdraw);
        RemoteMember.pumpUntil(() -> events.removed.contains("u1003"));
        assertFalse(MeetingServer.members("room-invite").containsKey("u1003"));
    }

    @Test
    public void orderedStreamsAreReportedWhileTheySend() throws Exception {
        joinAs("u1001", "room-stream");
        RemoteMember lina = remote("u1002").join("room-stream", "李娜", "av");
        RemoteMember.pumpUntil(() -> events.added.contains("u1002"));

        helper.orderUser("u1002_video");
        lina.publish(2, true);
        RemoteMember.pumpUntil(() -> events.videoTracks.contains("u1002"));
        lina.publish(2, false);
        RemoteMember.pumpUntil(() -> !events.videoTracks.contains("u1002"));
    }

    @Test
    public void localCaptureReportsItsFirstFrame() throws Exception {
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        joinAs("u1001", "room-capture");

        assertTrue(helper.startMediaCapture(new com.snail.MediaSdkApi.Render(RuntimeEnvironment.getApplication()), 1, null));
        RemoteMember.pumpUntil(() -> events.firstFrames.contains("u1001"));
        assertEquals(1, helper.requireMediaCapture());

        // screen share: the projection permission's result is handed to the capture
        helper.switchMediaCapture(3, new android.content.Intent());
        assertEquals(3, helper.requireMediaCapture());
        helper.switchMediaCapture(1, null);
        assertEquals(1, helper.requireMediaCapture());
    }

    @Test
    public void handingOverTheHostAndTheManagersMovesTheRolesAndAnEmptyRefusalIsNoOne() throws Exception {
        joinAs("u1001", "room-roles");
        helper.updateRoomAttr("master", "u1001");
        RemoteMember lina = remote("u1002").join("room-roles", "李娜", "av");
        remote("u1003").join("room-roles", "王芳", "av");
        RemoteMember.pumpUntil(() -> events.added.contains("u1003") && helper.requireUserStatusManager().isAnchor());

        // a new manager list demotes whoever it no longer names
        lina.roomAttr("manager", "u1002,u1003");
        RemoteMember.pumpUntil(() -> helper.requireUserStatusManager().isManager("u1003"));
        lina.roomAttr("manager", "u1003");
        RemoteMember.pumpUntil(() -> !helper.requireUserStatusManager().isManager("u1002"));
        assertEquals(2, helper.requireUserStatusManager().searchUserInRoom("u1002").getRole());
        assertTrue(helper.requireUserStatusManager().isManager("u1003"));

        // a new host demotes the old one
        lina.roomAttr("master", "u1002");
        RemoteMember.pumpUntil(() -> "u1002".equals(helper.requireUserStatusManager().getAnchor()));
        assertFalse(helper.requireUserStatusManager().isAnchor());
        assertEquals(2, helper.requireUserStatusManager().searchUserInRoom("u1001").getRole());

        lina.roomAttr("refusal", "u1004,u1005");
        RemoteMember.pumpUntil(() -> events.room.getRefuse() != null && events.room.getRefuse().size() == 2);
        lina.roomAttr("refusal", "");
        RemoteMember.pumpUntil(() -> events.room.getRefuse() != null && events.room.getRefuse().isEmpty());
    }

    @Test
    public void aDroppedMemberIsBrokenAndLeavingIsConfirmedAndTheNextMeetingStartsClean() throws Exception {
        joinAs("u1001", "room-drop");
        RemoteMember lina = remote("u1002").join("room-drop", "李娜", "av");
        RemoteMember.pumpUntil(() -> events.added.contains("u1002"));

        // her link goes without a logout
        lina.close();
        RemoteMember.pumpUntil(() -> events.broken.contains("u1002"));

        helper.loginOut();
        RemoteMember.pumpUntil(() -> events.loggedOut);
        helper.releaseSDK();
        helper.disposed();

        // the next meeting registers its own problem monitor: no error for the login
        events.success = null;
        started = false;
        joinAs("u1001", "room-drop-2");
        assertTrue(events.finished.isEmpty());
    }

    private static class Recorder implements NotifyListener {
        LoginResultBean success;
        LoginResultBean failed;
        final List<String> added = new ArrayList<>();
        final List<String> leaved = new ArrayList<>();
        final List<String> waiting = new ArrayList<>();
        final List<String> removed = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        final List<String> videoTracks = new ArrayList<>();
        final List<String> firstFrames = new ArrayList<>();
        final List<String> broken = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        RoomStatusBean room;
        UserStatusBean userStatus;
        boolean loggedOut;

        @Override public void onSuccess(LoginResultBean result) { success = result; }
        @Override public void onFailed(LoginResultBean result) { failed = result; }
        @Override public void onFinished(int errCode, String info) { finished.add(errCode + ":" + info); }
        @Override public void onLeaved(UserStatusBean leaved) { this.leaved.add(leaved.getUserId()); }
        @Override public void onAdded(UserStatusBean added) { this.added.add(added.getUserId()); }
        @Override public void onBroken(UserStatusBean broken) { this.broken.add(broken.getUserId()); }
        @Override public void onUserStatus(UserStatusBean statusBean) { userStatus = statusBean; }
        @Override public void onRoomStatus(RoomStatusBean roomStatusBean) { room = roomStatusBean; }
        @Override public void onWaitting(UserStatusBean wattings) { waiting.add(wattings.getUserId()); }
        @Override public void onRemoveWatting(UserStatusBean removedUser) { removed.add(removedUser.getUserId()); }
        @Override public void onMessage(String userId, String msg, String msgType) { messages.add(userId + ":" + msg + ":" + msgType); }
        @Override public void onCurrentSpeaking(Map<String, SpeakerBean> users) { }
        @Override public void onStatistics(NetStatusReport report) { }
        @Override public void onFirstFrame(String userId) { firstFrames.add(userId); }
        @Override public void onSDKStatus(boolean open) { }
        @Override public void onConnectionLost() { }
        @Override public void onReLogin() { }
        @Override public void onReLoginWaitting() { }
        @Override public void onLoginOut() { loggedOut = true; }
        @Override public void onAsynlogined() { }
        @Override public void onRemoveAudioTrack(String userId) { }
        @Override public void onAddAudioTrack(String userId) { }
        @Override public void onAddVideoTrack(String userId) { videoTracks.add(userId); }
        @Override public void onRemoveVideoTrack(String userId) { videoTracks.remove(userId); }
    }
}
