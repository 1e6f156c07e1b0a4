/*
 * Robolectric tests that drive the singleton WebRTCServiceHelper against StubServer and
 * MeetingServer. RemoteMember objects act as the other participants, and a Recorder collects the
 * NotifyListener callbacks the tests check. Replies arrive asynchronously, so each test waits with
 * RemoteMember.pumpUntil instead of asserting at once. tearDown logs out, releases the SDK,
 * disposes the helper and closes every remote member, so the shared singleton starts each test
 * without a session.
 */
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebRTCServiceHelperTest {
    /**
     * JUnit builds a new test object for each test, so each test gets a fresh Recorder. The
     * helper, by contrast, is a shared singleton and is reset only by tearDown.
     */
    private final Recorder events = new Recorder();
    private final WebRTCServiceHelper helper = WebRTCServiceHelper.getInstance();
    /**
     * Set by the onStart callback. joinAs waits on it before logging in, and the drop test clears
     * it before its second join.
     */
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
        RemoteMember.closeAll();
    }

    /**
     * The order matters. User state is set before init, login waits until onStart has fired, and
     * the method returns only after onSuccess. events.success must be null on entry, or the final
     * wait returns at once; this is why the drop test resets it.
     */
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
    public void unknownAccountIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        helper.refreshUserState(new UserInfo("nobody", "无名", "", "", "nobody"));
        // Passes no ServiceListener and does not wait for onStart; the test needs only the refusal
        // delivered to onFailed.
        helper.init(context, null, events);
        helper.login("room-refused", false, true, true, "av");
        RemoteMember.pumpUntil(() -> events.failed != null);
        assertEquals(MeetingServer.ERR_UNKNOWN_USER, events.failed.getCode());
        // A refused login leaves no member recorded in the room on the server.
        assertTrue(MeetingServer.members("room-refused").isEmpty());
    }

    @Test
    public void messagesGoToTheirTargetAndControlRequestsAreKept() throws Exception {
        joinAs("u1001", "room-msg");
        // Sets the room's master attribute to the local user. The wait below needs both the new
        // member's arrival and isAnchor before any message is sent.
        helper.updateRoomAttr("master", "u1001");
        RemoteMember lina = new RemoteMember("u1002").join("room-msg", "李娜", "av");
        RemoteMember.pumpUntil(() -> events.added.contains("u1002") && helper.requireUserStatusManager().isAnchor());

        lina.message("", "大家好", "李娜");
        RemoteMember.pumpUntil(() -> !events.messages.isEmpty());
        // Recorder joins userId, message and msgType with colons, so the third argument of
        // lina.message comes back as the msgType.
        assertEquals("u1002:大家好:李娜", events.messages.get(0));

        helper.sendMsg("u1002", "收到", 6, "张伟");
        // Waits on the remote side for the sent message. Its text arrives in data, and sendMsg's
        // last argument arrives in token.
        com.google.gson.JsonObject got = lina.await(63);
        assertEquals("收到", got.get("data").getAsString());
        assertEquals("张伟", got.get("token").getAsString());

        // a member asks the host to speak: kept for the host, not shown as chat
        lina.message("",
                "{\"userId\":\"u1001\",\"audio\":true,\"camera\":true,\"status\":0}", WebRTCServiceHelper.MSG_TYPE_CONTROL);
        // The control request is stored under its sender, u1002, not under the userId inside the
        // JSON.
        RemoteMember.pumpUntil(() -> helper.requireUserStatusManager().requireLianMai("u1002") != null);
        ControlUserBean request = helper.requireUserStatusManager().requireLianMai("u1002");
        assertTrue(request.isAudio() && request.isCamera());
        // The count stays at one because the control request never reached onMessage.
        assertEquals(1, events.messages.size());
    }

    @Test
    public void orderedStreamsAreReportedWhileTheySend() throws Exception {
        joinAs("u1001", "room-stream");
        RemoteMember lina = new RemoteMember("u1002").join("room-stream", "李娜", "av");
        RemoteMember.pumpUntil(() -> events.added.contains("u1002"));

        // The ordered stream is named by the user id plus _video. The publish calls that turn
        // sending on and then off should add and then remove the video track in the Recorder.
        helper.orderUser("u1002_video");
        lina.publish(2, true);
        RemoteMember.pumpUntil(() -> events.videoTracks.contains("u1002"));
        lina.publish(2, false);
        RemoteMember.pumpUntil(() -> !events.videoTracks.contains("u1002"));
    }

    @Test
    public void aDroppedMemberIsBrokenAndLeavingIsConfirmedAndTheNextMeetingStartsClean() throws Exception {
        joinAs("u1001", "room-drop");
        RemoteMember lina = new RemoteMember("u1002").join("room-drop", "李娜", "av");
        RemoteMember.pumpUntil(() -> events.added.contains("u1002"));

        // her link goes without a logout
        lina.close();
        // Losing the link without a logout must be reported through onBroken.
        RemoteMember.pumpUntil(() -> events.broken.contains("u1002"));

        // Repeats tearDown's order here, so the second joinAs runs on a helper with no session.
        helper.loginOut();
        RemoteMember.pumpUntil(() -> events.loggedOut);
        helper.releaseSDK();
        helper.disposed();

        // the next meeting registers its own problem monitor: no error for the login
        events.success = null;
        started = false;
        joinAs("u1001", "room-drop-2");
        // onFinished is how errors are reported, so an empty list means the second login raised
        // none.
        assertTrue(events.finished.isEmpty());
    }

    /**
     * Keeps only what the tests check: the last login result of each kind, user ids from add,
     * broken and video-track events, formatted messages, onFinished errors and the logout flag.
     * Every other callback is ignored.
     */
    private static class Recorder implements NotifyListener {
        LoginResultBean success;
        LoginResultBean failed;
        final List<String> added = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        final List<String> videoTracks = new ArrayList<>();
        final List<String> broken = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        boolean loggedOut;

        @Override public void onSuccess(LoginResultBean result) { success = result; }
        @Override public void onFailed(LoginResultBean result) { failed = result; }
        @Override public void onFinished(int errCode, String info) { finished.add(errCode + ":" + info); }
        @Override public void onLeaved(UserStatusBean leaved) { }
        @Override public void onAdded(UserStatusBean added) { this.added.add(added.getUserId()); }
        @Override public void onBroken(UserStatusBean broken) { this.broken.add(broken.getUserId()); }
        @Override public void onUserStatus(UserStatusBean statusBean) { }
        @Override public void onRoomStatus(RoomStatusBean roomStatusBean) { }
        @Override public void onWaitting(UserStatusBean wattings) { }
        @Override public void onRemoveWatting(UserStatusBean removedUser) { }
        @Override public void onMessage(String userId, String msg, String msgType) { messages.add(userId + ":" + msg + ":" + msgType); }
        @Override public void onCurrentSpeaking(Map<String, SpeakerBean> users) { }
        @Override public void onStatistics(NetStatusReport report) { }
        @Override public void onFirstFrame(String userId) { }
        @Override public void onSDKStatus(boolean open) { }
        @Override public void onConnectionLost() { }
        @Override public void onReLogin() { }
        @Override public void onReLoginWaitting() { }
        @Override public void onLoginOut() { loggedOut = true; }
        @Override public void onAsynlogined() { }
        @Override public void onRemoveAudioTrack(String userId) { }
        @Override public void onAddAudioTrack(String userId) { }
        @Override public void onAddVideoTrack(String userId) { videoTracks.add(userId); }
        /**
         * Removes only the first matching entry, so a track added twice needs two removals before
         * contains returns false.
         */
        @Override public void onRemoveVideoTrack(String userId) { videoTracks.remove(userId); }
    }
}
