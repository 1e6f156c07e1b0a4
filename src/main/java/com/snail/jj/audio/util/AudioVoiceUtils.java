package com.snail.jj.audio.util;

import android.text.TextUtils;

import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.ui.bean.WUser;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.audio.helper.AudioVoiceHelper;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.chat.voiceconference.bean.VCHeadMemParam;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.AvatarUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.VideoConferenceUtils;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Voice meeting helpers: member entries, names, and the chat notices a meeting sends (invites,
 * its start, members removed, its end).
 */
public class AudioVoiceUtils {

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public static String showTimeCount(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A member entry in the given state (AudioVoiceHelper.ONLINE, WAIT, ...), named from the contacts. */
    public static VCHeadMemParam makeVCParam(String userId, int type, String chatId) {
        VCHeadMemParam param = new VCHeadMemParam();
        param.setmUserId(userId);
        param.setmName(getChiNamebyJid(userId));
        param.setFuction(type);
        return param;
    }

    /** The member's name from the contacts, else the id itself. */
    public static String getChiNamebyJid(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        ArrayList<EmpFriBean> infos = FriEntCache.getInstance().getFriEmpMsgById(userId);
        if (infos != null && !infos.isEmpty() && !TextUtils.isEmpty(infos.get(0).getOthersName())) {
            return infos.get(0).getOthersName();
        }
        return userId;
    }

    public static String toStringList(List<String> list, String separator) {
        return list == null ? "" : TextUtils.join(separator, list);
    }

    /** Everyone who may join the chat's meeting: the group's members, or both sides of a one-to-one chat. */
    public static ArrayList<String> getGroupMember(String chatId) {
        if (XmppTools.getInstance().isGroupChat(chatId)) {
            return VoiceConferenceUtils.getMemberNames(chatId);
        }
        ArrayList<String> members = new ArrayList<>();
        members.add(AccountUtils.getAccountName());
        if (!TextUtils.isEmpty(chatId) && !chatId.equals(AccountUtils.getAccountName())) {
            members.add(chatId);
        }
        return members;
    }

    /** The invitees as the media SDK takes them: id, name, avatar and the meeting's chat. */
    public static List<UserInfo> getInviteMembers(String chatId, List<String> userIds) {
        List<UserInfo> users = new ArrayList<>();
        if (userIds == null) {
            return users;
        }
        for (String userId : userIds) {
            ArrayList<EmpFriBean> infos = FriEntCache.getInstance().getFriEmpMsgById(userId);
            String avatar = infos != null && !infos.isEmpty() ? AvatarUtils.getUrl(infos.get(0).getSAvatar(), userId) : "";
            users.add(new UserInfo(userId, getChiNamebyJid(userId), avatar, "", chatId));
        }
        return users;
    }

    /** The room's members as the login result lists them, in the meeting's member states. */
    public static List<VCHeadMemParam> getMembersList(List<WUser> wUsers) {
        List<VCHeadMemParam> params = new ArrayList<>();
        if (wUsers == null) {
            return params;
        }
        for (WUser user : wUsers) {
            int type;
            switch (user.getStatus()) {
                case 1:
                    type = AudioVoiceHelper.ONLINE;
                    break;
                case 2:
                    type = AudioVoiceHelper.OFFLINE;
                    break;
                case 3:
                    type = AudioVoiceHelper.LEAVE;
                    break;
                default:
                    type = AudioVoiceHelper.WAIT;
                    break;
            }
            VCHeadMemParam param = makeVCParam(user.getUserId(), type, user.getChatId());
            if (!TextUtils.isEmpty(user.getName())) {
                param.setmName(user.getName());
            }
            params.add(param);
        }
        return params;
    }

    private static ChatExtendBean notice(String chatId, String roomId, String type, String message, boolean isMulti) {
        ChatExtendBean bean = new ChatExtendBean();
        bean.setInviterJid(AccountUtils.getAccountJid());
        bean.setChatRoomId(chatId);
        bean.setVoiceRoomKey(roomId);
        bean.setVoiceMeetingType(type);
        bean.setMessage(message);
        bean.setMultiplayer(isMulti);
        return bean;
    }

    /** Invites each member (not oneself) to the room. */
    public static void sendInvite(String chatId, String roomId, List<String> invites) {
        boolean isMulti = XmppTools.getInstance().isGroupChat(chatId);
        for (String invite : invites) {
            if (!AccountUtils.getAccountName().equals(invite)) {
                XmppTools.getInstance().sendVoiceInviteIQ(notice(chatId, roomId, "invite", roomId, isMulti), invite);
            }
        }
    }

    /** Puts the "meeting started" notice into the meeting's chat. */
    public static void createShowMsg(String chatId, String roomId) {
        MessageBean message = XmppTools.getInstance().getMeetingMsg(chatId,
                MyApplication.getInstance().getString(R.string.chat_meeting_create), Constants.XmppConst.ISSENDING, roomId);
        XmppTools.getInstance().messageSendSucceed(message);
    }

    /** Tells the removed members that the meeting is over for them. */
    public static void sendRemoveMsg(String chatId, String roomId, List<String> removed, boolean isMulti) {
        for (String userId : removed) {
            XmppTools.getInstance().sendVoiceInviteIQ(notice(chatId, roomId, "destroy",
                    MyApplication.getInstance().getString(R.string.voice_meeting_canceled), isMulti), userId);
        }
    }

    /** Tells every other member that the meeting has ended. */
    public static void sendDestroyIQMsg(String chatId, String roomId, List<VCHeadMemParam> members, boolean isMulti) {
        for (VCHeadMemParam member : members) {
            if (!AccountUtils.getAccountName().equals(member.getmUserId())) {
                XmppTools.getInstance().sendVoiceInviteIQ(notice(chatId, roomId, "destroy",
                        MyApplication.getInstance().getString(R.string.voice_meeting_canceled), isMulti), member.getmUserId());
            }
        }
    }

    /**
     * Leaving: the meeting's notice in the chat shows its length, or that it was cancelled if it
     * never connected; when the last member leaves (or a one-to-one meeting ends) it is marked
     * ended and the others are told.
     */
    public static void sendHangUpMsg(String chatId, String roomId, String roomStartTime, int onlineCount,
                                     List<VCHeadMemParam> members, boolean isSelfHangUp, boolean isMulti) {
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(roomId)) {
            return;
        }
        // the start time is set once a second member is online: without it the meeting never connected
        String text = TextUtils.isEmpty(roomStartTime) ? MyApplication.getInstance().getString(R.string.voice_meeting_cancel)
                : MyApplication.getInstance().getString(R.string.chat_meeting_voice_finish,
                showTimeCount(System.currentTimeMillis() - Long.parseLong(roomStartTime)));
        boolean ended = !isMulti || onlineCount <= 1;
        if (ended) {
            MySqlFactory.getInstance().getChatManager().updateVcRoomkey(chatId, roomId, text, "voicemeeting", false);
            if (isSelfHangUp) {
                sendDestroyIQMsg(chatId, roomId, members, isMulti);
            }
        } else {
            MySqlFactory.getInstance().getChatManager().updateMessageLastest(chatId, roomId, text, "voicemeeting", false);
        }
    }
}
