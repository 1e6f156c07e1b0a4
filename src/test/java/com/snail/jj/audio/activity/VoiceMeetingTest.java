/*
 * Robolectric tests of voice meetings. Each test starts an AudioVoiceActivity from a plain
 * activity, a chat screen's more grid or the member picker, then reads the room id from the
 * AudioVoiceHelper singleton. It watches the room on MeetingServer, and a RemoteMember joins,
 * leaves or answers as user u1002. Every wait polls a predicate with RemoteMember.pumpUntil,
 * Session.until or ImSession.until instead of sleeping. Results in the chat's database are checked
 * through meetingRow and endsWithItsLength. setUp grants audio permissions and the telephony
 * feature before any screen starts, and tearDown closes the remote member and stops the helper's
 * audio service.
 */
package com.snail.jj.audio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.snail.jj.PhoneStateManager;
import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.videoconference.manager.ConferenceChatView;
import com.snail.jj.block.chat.voiceconference.VCSearchActivity;
import com.snail.jj.block.chat.voiceconference.VCSelectEmpActivity;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.chatsdk.ImSession;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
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
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.MeetingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A voice meeting from a one-to-one chat: start, the invited member joins, then is removed. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMeetingTest {
    /**
     * The remote participant a test has joined, or null. Tests assign it here rather than to a
     * local so tearDown can close it even when an assertion fails later.
     */
    private RemoteMember lina;

    @Before
    public void setUp() {
        // Signs in through the video meeting tests' shared helper before each test.
        VideoMeetingTest.signIn();
        // Grants recording and audio-setting permissions to the application before any test starts
        // a meeting screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // a phone, so the earpiece is there besides the speaker
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    @After
    public void tearDown() {
        // Null when the test ended before its join step, or never joins.
        if (lina != null) {
            lina.close();
        }
        // The helper is reached through getInstance, so its audio service is stopped here so the
        // next test does not start inside this test's meeting.
        AudioVoiceHelper.getInstance().stopAudioService();
    }

    /**
     * True only when the first row in the helper's member list with this user id has function
     * ONLINE. A user not listed yet gives false, so pumpUntil keeps waiting instead of failing.
     */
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
        // A plain Activity is enough as the launching context; the intent it starts is read back
        // from its shadow.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric does not show the launched screen; it records the intent, which is taken on
        // the next line.
        AudioVoiceActivity.startActivity(chat, "u1002", null, null);
        Intent start = shadowOf(chat).getNextStartedActivity();
        assertNotNull(start);
        // setup runs the screen's lifecycle, and only after that is the room id read from the
        // helper.
        Robolectric.buildActivity(AudioVoiceActivity.class, start).setup();
        String roomId = AudioVoiceHelper.getInstance().getRoomId();

        // Caller u1001 must be ONLINE and invitee u1002 WAITING. Integer.valueOf(...).equals(...)
        // makes a member not in the map, whose get returns null, count as false instead of
        // throwing on unboxing.
        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.ONLINE).equals(MeetingServer.members(roomId).get("u1001"))
                && Integer.valueOf(MeetingServer.WAITING).equals(MeetingServer.members(roomId).get("u1002")));

        // Joins the room as u1002; the result is kept in the field for tearDown.
        lina = new RemoteMember("u1002").join(roomId, "李娜", "a");
        // The join has to show up in the app's own member list, not only on the server.
        RemoteMember.pumpUntil(() -> online("u1002"));

        // Removes u1002 through the helper, wrapping the id in a new ArrayList.
        AudioVoiceHelper.getInstance().removeVoiceMembers(new ArrayList<>(Collections.singletonList("u1002")));
        // Takes the next message the removed member receives, whose token is then checked to be
        // "r".
        JsonObject removed = lina.await(63);
        assertEquals("r", removed.get("token").getAsString());
        // Finally the server drops u1002 from the room.
        RemoteMember.pumpUntil(() -> !MeetingServer.members(roomId).containsKey("u1002"));
    }

    @Test
    public void aDeclinedInviteIsMarkedForTheRoom() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AudioVoiceActivity.startActivity(chat, "u1002", null, null);
        AudioVoiceActivity call = Robolectric.buildActivity(AudioVoiceActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        String roomId = AudioVoiceHelper.getInstance().getRoomId();
        // Only waits for the invitee to be listed on the server, in any state, before declining.
        RemoteMember.pumpUntil(() -> MeetingServer.members(roomId).containsKey("u1002"));

        // the invitee's "decline" arrives as a meeting notice of the chat
        ChatExtendBean refuse = new ChatExtendBean();
        // The decline is a ChatExtendBean with type "refuse", inviter u1002 and this room's key,
        // broadcast as ACTION_VC_INVITE.
        refuse.setInviterJid("u1002");
        refuse.setVoiceRoomKey(roomId);
        refuse.setVoiceMeetingType("refuse");
        ReceiverActions.sendBroadcast(ReceiverActions.ACTION_VC_INVITE, refuse);
        // The refusal is stored as the room attribute "refusal" holding the refusing user's id.
        RemoteMember.pumpUntil(() -> "u1002".equals(MeetingServer.roomAttrs(roomId).get("refusal")));
        // Every row of u1002 must show REFUSE. If the list has no such row, the loop asserts
        // nothing.
        for (VCHeadMemParam p : AudioVoiceHelper.getInstance().getVoiceMembers()) {
            if (p.getmUserId().equals("u1002")) {
                assertEquals(AudioVoiceHelper.REFUSE, p.getFuction());
            }
        }

        // a meeting that never connected ends as cancelled in its chat
        call.findViewById(R.id.iv_hangup_button).performClick();
        // The cancel text must be the chat's last meeting row. It is polled because it is not
        // written by the time the click returns.
        ImSession.until(() -> call.getString(R.string.voice_meeting_cancel).equals(meetingRow("u1002")));
    }

    @Test
    public void theOtherSideHangingUpEndsTheMeetingAndClosesTheScreen() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AudioVoiceActivity.startActivity(chat, "u1002", null, null);
        AudioVoiceActivity call = Robolectric.buildActivity(AudioVoiceActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        String roomId = AudioVoiceHelper.getInstance().getRoomId();
        RemoteMember.pumpUntil(() -> MeetingServer.members(roomId).containsKey("u1002"));
        // The same setup as the first test, now with the invitee online before the other side
        // hangs up.
        lina = new RemoteMember("u1002").join(roomId, "李娜", "a");
        RemoteMember.pumpUntil(() -> online("u1002"));

        // 李娜 hangs up: her app leaves the room and sends the meeting's end notice
        lina.leave();
        // The end notice is a ChatExtendBean of type "destroy" from u1002 for this room, delivered
        // as a broadcast after the member has left.
        ChatExtendBean end = new ChatExtendBean();
        end.setInviterJid("u1002");
        end.setVoiceRoomKey(roomId);
        end.setVoiceMeetingType("destroy");
        ReceiverActions.sendBroadcast(ReceiverActions.ACTION_VC_INVITE, end);
        // The screen finishing is taken as the sign that the meeting ended.
        RemoteMember.pumpUntil(call::isFinishing);
        // In a one-to-one meeting the row is in the chat named by the other user's id.
        endsWithItsLength("u1002");
    }

    @Test
    public void anAnsweredPhoneCallLeavesHandsTheHostOverAndClosesTheScreen() throws Exception {
        // the meeting's singletons still hold an earlier test's application, whose telephony and broadcasts are gone
        for (Field f : new Field[]{AudioVoiceHelper.class.getDeclaredField("instance"), PhoneStateManager.class.getDeclaredField("mInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // 发起语音会议 from the chat with 李娜, after a login
        ImSession.login();
        ChatDetailActivity chat = Session.start(ChatDetailActivity.class, ChatDetailPresenter.goToChatDetail("u1002", "李娜", 0));
        ((GridView) chat.findViewById(R.id.gv_more)).performItemClick(null, 3, 3);
        AudioVoiceActivity call = Session.start(AudioVoiceActivity.class, shadowOf(chat).getNextStartedActivity());
        String roomId = AudioVoiceHelper.getInstance().getRoomId();
        RemoteMember.pumpUntil(() -> MeetingServer.members(roomId).containsKey("u1002"));
        lina = new RemoteMember("u1002").join(roomId, "李娜", "a");
        RemoteMember.pumpUntil(() -> online("u1002"));

        // Puts the phone off the hook through the TelephonyManager shadow, as when a call is
        // answered.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The caller u1001 must reach LEFT on the server, after which the host role and the screen
        // are checked.
        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.LEFT).equals(MeetingServer.members(roomId).get("u1001")));
        // The "master" attribute passes to the remaining member.
        assertEquals("u1002", MeetingServer.roomAttrs(roomId).get("master"));
        assertTrue(call.isFinishing());
        endsWithItsLength("u1002");
    }

    @Test
    public void aGroupMeetingInvitesFromTheSearchThenMuteSpeakerChatAndLeave() throws Exception {
        // Resets the IM state: clears the voice invite and logs out of both chat layers. It then
        // logs in through the main screen and waits for a connection with client status 2.
        XmppTools.getInstance().setVoiceInvite(null);
        XmppTools.getInstance().chatLogout();
        ChatLoginManager.getInstance().logoutByUser();
        Session.start(MainFragmentActivity.class, Session.login());
        Session.until(() -> ChatLoginManager.getInstance().isIMConnected() && ChatClientManager.getInstance().getStatus() == 2);
        // A three-member group owned by u1001 is put into the server Store before its chat opens.
        server.Store.Group g = new server.Store.Group();
        g.groupId = "group_u1001_voice";
        g.name = "语音组";
        g.ownerId = "u1001";
        g.members.addAll(Arrays.asList("u1001", "u1002", "u1003"));
        server.Store.get().putGroup(g);
        ChatDetailActivity chat = Session.start(ChatDetailActivity.class, ChatDetailPresenter.goToChatDetail(g.groupId, g.name, 0));
        // Waits until the group is in GroupChatCacheManager before the more panel is used.
        ImSession.until(() -> GroupChatCacheManager.getInstance().get(g.groupId) != null);

        // 发起语音会议: the picker's search finds 王芳, the list gives 李娜
        ((GridView) chat.findViewById(R.id.gv_more)).performItemClick(null, 3, 3);
        // In a group chat the more item starts the member picker for a result, and that intent is
        // started directly.
        VCSelectEmpActivity picker = Session.start(VCSelectEmpActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
        ListView members = picker.findViewById(R.id.lv_chat_voice_select);
        // Clicking row 0 of the picker opens the search, recorded as the picker's next for-result
        // start.
        members.getAdapter().getView(0, null, members).performClick();
        // The request is kept so its intent can be matched when the result is handed back.
        ShadowActivity.IntentForResult ask = shadowOf(picker).getNextStartedActivityForResult();
        VCSearchActivity search = Session.start(VCSearchActivity.class, ask.intent);
        ((EditText) search.findViewById(R.id.search_input_text)).setText("王芳");
        ListView found = search.findViewById(R.id.chat_voice_search_list);
        Session.until(() -> Session.text(found, "王芳") != null);
        ((CheckBox) row(found, "王芳").findViewById(R.id.voice_list_child_item_ck)).performClick();
        search.findViewById(R.id.search_cancel).performClick();
        // Cancel leaves a result on the search screen. It is handed to the picker by hand because
        // Robolectric does not pass results between activities.
        shadowOf(picker).receiveResult(ask.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Session.until(() -> Session.text(members, "李娜") != null);
        row(members, "李娜").performClick();
        picker.findViewById(R.id.btn_voice_select_start).performClick();
        AudioVoiceActivity call = Session.start(AudioVoiceActivity.class, shadowOf(picker).getNextStartedActivity());
        String roomId = AudioVoiceHelper.getInstance().getRoomId();
        // u1003, picked in the search, must be WAITING, and u1002, picked from the list, must be
        // in the room.
        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.WAITING).equals(MeetingServer.members(roomId).get("u1003"))
                && MeetingServer.members(roomId).containsKey("u1002"));

        lina = new RemoteMember("u1002").join(roomId, "李娜", "a");
        RemoteMember.pumpUntil(() -> online("u1002"));

        // mute and speaker
        call.findViewById(R.id.iv_mic_button).performClick();
        // After muting, the mic label reads the silenced string.
        assertEquals(call.getString(R.string.chat_voice_meeting_button_silenced), ((TextView) call.findViewById(R.id.tv_mic_button)).getText().toString());
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // The speaker state is read before the tap, so the check holds whichever way it starts:
        // the tap must flip it.
        boolean speakerOn = audio.isSpeakerphoneOn();
        call.findViewById(R.id.iv_hf_button).performClick();
        assertEquals(!speakerOn, audio.isSpeakerphoneOn());

        // the meeting's chat both ways
        ((EditText) call.findViewById(R.id.et_content)).setText("大家好");
        call.findViewById(R.id.btn_send).performClick();
        // The typed text arrives at the remote member in the message's "data" field.
        JsonObject sent = lina.await(63);
        assertEquals("大家好", sent.get("data").getAsString());
        lina.message("", "收到", "李娜");
        // Waits until the newest entry of the helper's conference chat list holds the reply. The
        // isEmpty check keeps get(size - 1) from throwing on an empty list.
        RemoteMember.pumpUntil(() -> {
            List<ConferenceChatView.ChatMessageBean> shown = AudioVoiceHelper.getInstance().getConferenceMsgList();
            return !shown.isEmpty() && "收到".equals(shown.get(shown.size() - 1).getContent());
        });

        // leaving hands the host over and leaves the room
        call.findViewById(R.id.iv_hangup_button).performClick();
        // Leaving must set u1001 to LEFT; by then the screen is finishing.
        RemoteMember.pumpUntil(() -> Integer.valueOf(MeetingServer.LEFT).equals(MeetingServer.members(roomId).get("u1001")));
        assertTrue(call.isFinishing());
        // A group meeting's end row is in the group's chat, not a user's.
        endsWithItsLength(g.groupId);
    }

    @Test
    public void tappingTheOwnRowInTheMeetingPickerKeepsItSelected() {
        ImSession.login();
        // Opens the picker directly with two group members, u1001 and u2, and no chat screen
        // behind it.
        Intent pick = new Intent(Session.app(), VCSelectEmpActivity.class)
                .putStringArrayListExtra("key_group_members", new ArrayList<>(Arrays.asList("u1001", "u1002")));
        VCSelectEmpActivity picker = Session.start(VCSelectEmpActivity.class, pick);
        ListView members = picker.findViewById(R.id.lv_chat_voice_select);
        Session.until(() -> Session.text(members, "张伟") != null);
        row(members, "张伟").performClick();
        // After tapping the own row, the start button must read the format filled with 1 and 2,
        // the text the picker shows while the own row stays selected among two members.
        assertEquals(String.format(picker.getString(R.string.metting_choose_start), 1, 2),
                ((TextView) picker.findViewById(R.id.btn_voice_select_start)).getText().toString());
    }

    /** The text of the chat's (last) meeting row, as the chat screen loads it. */
    private static String meetingRow(String chatId) {
        // Walks the chat's table, named by ChatUtils.getChildDbName, in query order and keeps the
        // content of the last row of type "voicemeeting". The result is null when there is none.
        String text = null;
        for (MessageBean m : MySqlFactory.getInstance().getChatManager().queryMessgListByTableName(ChatUtils.getChildDbName(chatId))) {
            text = "voicemeeting".equals(m.getType()) ? m.getContent() : text;
        }
        return text;
    }

    /** Waits until the chat's meeting row reads as a voice meeting's end with its length. */
    private static void endsWithItsLength(String chatId) {
        // The finish string is formatted with the pattern \d\d:\d\d in place of the length, so
        // matches accepts any two-digit pair such as 00:07. The rest of the string is read as a
        // regex too.
        String finish = Session.app().getString(R.string.chat_meeting_voice_finish, "\\d\\d:\\d\\d");
        // The null check comes first because matches on a null row would throw.
        ImSession.until(() -> meetingRow(chatId) != null && meetingRow(chatId).matches(finish));
    }

    /** The list's row that shows the text. */
    private static View row(ListView list, String text) {
        // Climbs from the view showing the text to the list's direct child, which is the row that
        // takes clicks.
        View row = Session.text(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }
}
