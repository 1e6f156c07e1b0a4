package com.snail.jj.audio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.snail.jj.audio.helper.AudioVoiceHelper;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.chat.voiceconference.bean.VCHeadMemParam;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.block.chat.videoconference.VideoMeetingTest;
import com.snail.protosdk.RemoteMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import server.MeetingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A voice meeting from a one-to-one chat: start, the invited member joins, then is removed. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMeetingTest {
    private RemoteMember lina;

    @Before
    public void setUp() {
        VideoMeetingTest.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    @After
    public void tearDown() {
        if (lina != null) {
            lina.close();
        }
        AudioVoiceHelper.getInstance().stopAudioService();
    }

    private static boolean online(String userId) {
        for (VCHeadMemParam p : AudioVoiceHelper.getInstance().getVoiceMembers()) {
            if (p.getmUserId().equals(userId)) {
                return p.getFuction() == AudioVoiceHelper.ONLINE;
            }
        }
        return false;
    }

    @Test
    public void startInviteJoinAndRemove() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AudioVoiceActivity.startActivity(chat, "u1002", null, null);
        Intent start = shadowOf(chat).getNextStartedActivity();
        assertNotNull(start);
        Robolectric.buildActivity(AudioVoiceActivity.class, start).setup();
        String roomId = AudioVoiceHelper.getInstance().getRoomId();

        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.ONLINE).equals(MeetingServer.members(roomId).get("u1001"))
                && Integer.valueOf(MeetingServer.WAITING).equals(MeetingServer.members(roomId).get("u1002")));

        lina = new RemoteMember("u1002").join(roomId, "李娜", "a");
        RemoteMember.pumpUntil(() -> online("u1002"));

        AudioVoiceHelper.getInstance().removeVoiceMembers(new ArrayList<>(Collections.singletonList("u1002")));
        JsonObject removed = lina.await(63);
        assertEquals("r", removed.get("token").getAsString());
        RemoteMember.pumpUntil(() -> !MeetingServer.members(roomId).containsKey("u1002"));
    }

    @Test
    public void aDeclinedInviteIsMarkedForTheRoom() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AudioVoiceActivity.startActivity(chat, "u1002", null, null);
        Robolectric.buildActivity(AudioVoiceActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        String roomId = AudioVoiceHelper.getInstance().getRoomId();
        RemoteMember.pumpUntil(() -> MeetingServer.members(roomId).containsKey("u1002"));

        // the invitee's "decline" arrives as a meeting notice of the chat
        ChatExtendBean refuse = new ChatExtendBean();
        refuse.setInviterJid("u1002");
        refuse.setVoiceRoomKey(roomId);
        refuse.setVoiceMeetingType("refuse");
        ReceiverActions.sendBroadcast(ReceiverActions.ACTION_VC_INVITE, refuse);
        RemoteMember.pumpUntil(() -> "u1002".equals(MeetingServer.roomAttrs(roomId).get("refusal")));
        for (VCHeadMemParam p : AudioVoiceHelper.getInstance().getVoiceMembers()) {
            if (p.getmUserId().equals("u1002")) {
                assertEquals(AudioVoiceHelper.REFUSE, p.getFuction());
            }
        }
    }
}
