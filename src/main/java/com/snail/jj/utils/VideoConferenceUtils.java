/*
 * Starts, joins and extends video conferences from chat screens. A new call passes network and
 * permission checks, then gets a room id from generateRoomId. A one-to-one chat rings its peer at
 * once. A group chat either invites a given member list or opens the member picker, whose result
 * comes back through onActivityResult with the same room id. Each new call stores a VoiceInvite in
 * XmppTools; the add-members methods later read its chat id and room id, so they need a call to
 * have started first. Names and avatars come from FriEntCache and GroupUtil.
 */
package com.snail.jj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.utils.helper.VideoCallingHelper;
import com.snail.jj.MyApplication;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.videoconference.VideoChattingActivity;
import com.snail.jj.block.chat.voiceconference.VCSelectEmpActivity;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.xmpp.GroupUtil;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.VoiceInvite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.security.SecureRandom;

public class VideoConferenceUtils {
    private static final String TAG = "VideoConferenceUtils";
    /**
     * Feeds only the random prefix of generateRoomId; one instance is shared by all calls.
     */
    private static final SecureRandom ROOM_ID_RANDOM = new SecureRandom();

    /**
     * Entry point for a new call: chatJid is the chat it starts from, and memberJids, when not
     * empty, skips the member picker for group chats.
     */
    public static void callVideoMeetting(Activity activity, String chatJid, List<String> memberJids) {
        if (!NetUtil.isNetworkAvailable(activity)) {
            ToastUtil.getInstance().showToastBottom(activity, R.string.net_error_notice);
            return;
        }
        // The same overlay-then-enter step runs directly when checkPermission returns true, and is
        // also handed to it as a callback. So the conference is entered either right away or from
        // that callback, once audio and camera permissions are settled.
        if (PermissionHelper.checkPermission(activity, () -> {
            if (PermissionHelper.checkOverlayPermission(activity, () -> getToVideoConference(activity, chatJid, memberJids))) {
                getToVideoConference(activity, chatJid, memberJids);
            }
        }, new int[]{PermissionHelper.PermissionType.RECORD_AUDIO, PermissionHelper.PermissionType.CAMERA})) {
            if (PermissionHelper.checkOverlayPermission(activity, () -> getToVideoConference(activity, chatJid, memberJids))) {
                getToVideoConference(activity, chatJid, memberJids);
            }
        }
    }

    private static void getToVideoConference(Activity activity, String chatJid, List<String> memberJids) {
        // Only group chats, service chats, or chats that FriendOperateUtil.judgeChat accepts may
        // start a call; anything else shows a toast and stops.
        if (!XmppTools.getInstance().isGroupChat(chatJid) && !FriendOperateUtil.judgeChat(chatJid) && !XmppTools.getInstance().isServeChatByJid(chatJid)) {
            ToastUtil.getInstance().showToastBottom(activity, R.string.cant_not_send_message_tip);
            return;
        }
        //判断聊天类型，单聊还是群聊
        boolean isGroupChat = XmppTools.getInstance().isGroupChat(chatJid) || XmppTools.getInstance().isServeChatByJid(chatJid);

        String roomId = generateRoomId();
        // One-to-one path: the invite is stored in XmppTools before ringing, so later add-member
        // calls can find this chat and room.
        if (!isGroupChat) {
            VoiceInvite invite = new VoiceInvite();
            invite.setChatJid(chatJid);
            invite.setRoomId(roomId);
            invite.setRoomName(AccountUtils.getAccountName());
            invite.setInviterJid(AccountUtils.getAccountJid());
            invite.setType("video");
            XmppTools.getInstance().setVoiceInvite(invite);
            //发送广播
            Intent intent = new Intent("com.dalleto.webrtc.invite");
            activity.sendBroadcast(intent);
            Class activityClass = VideoChattingActivity.class;
            // Relies on the cache holding at least one entry for the current account, since the
            // first entry gives the caller's own name and avatar.
            ArrayList<EmpFriBean> me_other_info = FriEntCache.getInstance().getFriEmpMsgById(AccountUtils.getAccountName());
            String myselfName = me_other_info.get(0).getOthersName();
            String myselfAvatar = AvatarUtils.getUrl(me_other_info.get(0).getSAvatar(), AccountUtils.getAccountName());
            VideoCallingHelper.callWake(
                    activity,
                    activityClass,
                    chatJid,
                    roomId,
                    new UserInfo(AccountUtils.getAccountName(), myselfName, myselfAvatar, ""),
                    getGroupMembers(activity, chatJid),
                    -1);
        } else {
            // A preselected list goes straight to the invite; a null or empty list opens the
            // picker, and the call continues in onActivityResult.
            if (memberJids != null && memberJids.size() > 0) {
                createGroupChatGroup(activity, chatJid, roomId, memberJids);
            } else {
                selectResult(activity, chatJid, roomId);
            }
        }
    }

    private static void createGroupChatGroup(Context context, String chatJid,
                                             String roomId, List<String> memberJids) {
        enterAndInviteVideoMetting(context, chatJid, memberJids, roomId);
    }

    /**
     * Opens the member picker for result CHAT_VIDEO_RESULT. The room id travels out as
     * "key_chat_video_config" and is read back under that key in onActivityResult. For a service
     * chat "key_is_group_to_group" is false, since only isGroupChat is tested.
     */
    public static void selectResult(Context context, String chatJid, String roomId) {
        boolean isGroupChat = XmppTools.getInstance().isGroupChat(chatJid);
        Intent intent = new Intent(context, VCSelectEmpActivity.class);
        String invitor = AccountUtils.getAccountJid();
        String chinName = getChiName(chatJid);
        intent.putExtra("key_chat_jid", chatJid);
        intent.putExtra("key_voice_invitor", invitor);
        intent.putExtra("key_is_group_to_group", isGroupChat);
        intent.putExtra("key_group_members", getMemberNames(chatJid));
        intent.putExtra("key_chat_chiname", chinName);
        intent.putExtra("key_chat_video", "video");
        intent.putExtra("key_chat_video_config", roomId);
        ActivityTrans.startActivityForResultRightIn(context, intent,
                ChatDetailActivity.CHAT_VIDEO_RESULT);
    }

    /**
     * Returns the cached group name for a group chat; otherwise, or when the group is not cached,
     * returns an empty string.
     */
    public static String getChiName(String chatJid) {
        String chinName = "";
        if (XmppTools.getInstance().isGroupChat(chatJid)){
            GroupChat groupChat = GroupChatCacheManager.getInstance().get(chatJid);
            if (groupChat != null){
                chinName = groupChat.getName();
            }
        }
        return chinName;
    }

    /**
     * Handles two picker results. A contact selection restarts callVideoMeetting, using the chat
     * id from "is_single_to_create_group" and the picked members; context must be an Activity for
     * that cast. A CHAT_VIDEO_RESULT with RESULT_OK invites the picked members into the room id
     * the picker sent back.
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "select members requestCode: " + requestCode +
                " resultCode:" + resultCode + " data:");
        if (Constants.SELECT_CONTACT_REQUEST_CODE == requestCode
                && resultCode == Constants.SELECT_CONTACT_RESULT_CODE) {
            List<String> memberJids = data.getStringArrayListExtra("key_group_members");
            String is_single_to_create_group = data.getStringExtra("is_single_to_create_group");
            callVideoMeetting((Activity) context, is_single_to_create_group, memberJids);
        } else if (requestCode == ChatDetailActivity.CHAT_VIDEO_RESULT
                && resultCode == Activity.RESULT_OK) {
            String chatJid = data.getStringExtra("key_chat_jid");
            String roomId = data.getStringExtra("key_chat_video_config");
            List<String> members = data.getStringArrayListExtra("key_group_members");
            enterAndInviteVideoMetting(context, chatJid, members, roomId);
        }
    }

    /**
     * Builds the invitee list, stores and broadcasts the invite, then rings the group. members
     * must not be null, because it is iterated. context must be an Activity, because of the cast
     * at the end.
     */
    private static void enterAndInviteVideoMetting(Context context, String chatJid, List<String> members, String roomId) {
        List<UserInfo> inviteeMembers = new ArrayList<>();
        for (String inviteeJid : members) {
            // The caller's own account is skipped, so choosing oneself sends no self-invite.
            if (Objects.equals(AccountUtils.getAccountName(), inviteeJid) ) {
                continue;
            }
            // Each invitee's name and avatar come from the first cache entry for that id.
            EmpFriBean empFriInfo = FriEntCache.getInstance().getFriEmpMsgById(inviteeJid).get(0);
            String userId = empFriInfo.getSUserid();
            String userName = empFriInfo.getOthersName();
            String avatarUrl = AvatarUtils.getUrl(empFriInfo.getSAvatar(), chatJid);
            String describtion = context.getString(R.string.invite_video_description);
            inviteeMembers.add(new UserInfo(userId, userName, avatarUrl, describtion));
        }
        VoiceInvite invite = new VoiceInvite();
        invite.setChatJid(chatJid);
        invite.setRoomId(roomId);
        invite.setRoomName(AccountUtils.getAccountName());
        invite.setInviterJid(AccountUtils.getAccountJid());
        invite.setType("video");
        XmppTools.getInstance().setVoiceInvite(invite);
        //发送广播
        Intent intent = new Intent("com.dalleto.webrtc.invite");
        context.sendBroadcast(intent);
        ArrayList<EmpFriBean> me_other_info = FriEntCache.getInstance().getFriEmpMsgById(AccountUtils.getAccountName());
        String myselfName = me_other_info.get(0).getOthersName();
        String myselfAvatar = AvatarUtils.getUrl(me_other_info.get(0).getSAvatar(), AccountUtils.getAccountName());
        // The five-argument UserInfo also carries the chat id; the one-to-one path uses the
        // four-argument form.
        UserInfo userInfo = new UserInfo(AccountUtils.getAccountName(), myselfName, myselfAvatar, "", chatJid);
        VideoCallingHelper.callWakeGroup((Activity)context,
                VideoChattingActivity.class,
                chatJid,
                roomId,
                userInfo, inviteeMembers, -1);
    }

    /**
     * Joins a conference that already exists in roomId, not a new one. It also requires a stored
     * password, and shows the login-conflict toast when it is empty. The permission flow matches
     * callVideoMeetting.
     */
    public static void callVideoMeeting(Activity activity, String chatJid, String roomId) {
        if (!NetUtil.isNetworkAvailable(activity)) {
            ToastUtil.getInstance().showToastBottom(activity, R.string.net_error_notice);
            return;
        }
        if (TextUtils.isEmpty(AccountUtils.getPassword())) {
            ToastUtil.getInstance().showToastBottom(activity, R.string.message_login_conflict);
            return;
        }
        if (PermissionHelper.checkPermission(activity, () -> {
            if (PermissionHelper.checkOverlayPermission(activity, () -> getToExistingVideoConference(activity, chatJid, roomId))) {
                getToExistingVideoConference(activity, chatJid, roomId);
            }
        }, new int[]{PermissionHelper.PermissionType.RECORD_AUDIO, PermissionHelper.PermissionType.CAMERA})) {
            if (PermissionHelper.checkOverlayPermission(activity, () -> getToExistingVideoConference(activity, chatJid, roomId))) {
                getToExistingVideoConference(activity, chatJid, roomId);
            }
        }
    }

    /**
     * Unlike getToVideoConference, this stores no VoiceInvite and sends no broadcast, because the
     * room already exists. The group branch passes null invitees, so no one is rung.
     */
    private static void getToExistingVideoConference(Activity activity, String chatJid, String roomId) {
        boolean isGroupChat = XmppTools.getInstance().isGroupChat(chatJid) || XmppTools.getInstance().isServeChatByJid(chatJid);
        if (!isGroupChat) {
            Class activityClass = VideoChattingActivity.class;
            ArrayList<EmpFriBean> me_other_info = FriEntCache.getInstance().getFriEmpMsgById(AccountUtils.getAccountName());
            String myselfName = me_other_info.get(0).getOthersName();
            String myselfAvatar = AvatarUtils.getUrl(me_other_info.get(0).getSAvatar(), AccountUtils.getAccountName());
            VideoCallingHelper.callWake(
                    activity,
                    activityClass,
                    chatJid,
                    roomId,
                    new UserInfo(AccountUtils.getAccountName(), myselfName, myselfAvatar, ""),
                    getGroupMembers(activity, chatJid),
                    -1);
        } else {
            ArrayList<EmpFriBean> me_other_info = FriEntCache.getInstance().getFriEmpMsgById(AccountUtils.getAccountName());
            String myselfName = me_other_info.get(0).getOthersName();
            String myselfAvatar = AvatarUtils.getUrl(me_other_info.get(0).getSAvatar(), AccountUtils.getAccountName());
            UserInfo userInfo = new UserInfo(AccountUtils.getAccountName(), myselfName, myselfAvatar, "", chatJid);
            VideoCallingHelper.callWakeGroup(activity,
                    VideoChattingActivity.class,
                    chatJid,
                    roomId,
                    userInfo, null, -1);
        }
    }

    /**
     * Sends an XMPP invite for one room to one user, and skips the current account.
     */
    public static void sendInvite(String inviteeJid, String chatJid, String roomId) {
        if (Objects.equals(AccountUtils.getAccountName(), inviteeJid)) {
            return;
        }
        ChatExtendBean chatExtendBean = createChatExtendBean(chatJid, roomId, "invite", MyApplication.getInstance().getString(R.string.vc_video_invite));
        // Replaces the title set in createChatExtendBean, so the message field that is sent holds
        // the room id.
        chatExtendBean.setMessage(roomId);
        XmppTools.getInstance().sendVoiceInviteExtra(chatExtendBean, inviteeJid);
    }

    /**
     * The chat id goes into chatRoomId, the room id into voiceRoomKey, and the operation (such as
     * "invite") into voiceMeetingType. The inviter is always the current account.
     */
    private static ChatExtendBean createChatExtendBean(String chatJid, String roomId, String operation, String title) {
        ChatExtendBean bean = new ChatExtendBean();
        bean.setInviterJid(AccountUtils.getAccountJid());
        bean.setChatRoomId(chatJid);
        bean.setVoiceRoomKey(roomId);
        bean.setVoiceMeetingType(operation);
        bean.setMessage(title);
        return bean;
    }

    /**
     * When chatJid is not a group, it is treated as a user id, and the result is that one user.
     * For a group, the result holds every member GroupUtil returns, each with the invite
     * description.
     */
    private static List<UserInfo> getGroupMembers(Context context, String chatJid) {
        boolean isGroupChat = XmppTools.getInstance().isGroupChat(chatJid);
        List<UserInfo> userInfos = new ArrayList<>();
        if (!isGroupChat) {
            ArrayList<EmpFriBean> me_other_info = FriEntCache.getInstance().getFriEmpMsgById(chatJid);
            String myselfName = me_other_info.get(0).getOthersName();
            String myselfAvatar = AvatarUtils.getUrl(me_other_info.get(0).getSAvatar(), chatJid);
            String describtion = context.getString(R.string.invite_video_description);
            userInfos.add(new UserInfo(chatJid, myselfName, myselfAvatar, describtion));
        } else {
            List<EmpFriBean> groupMembers = GroupUtil.getGroupMembers(chatJid);
            for (int i = 0; i < groupMembers.size(); i++) {
                String userId = groupMembers.get(i).getSUserid();
                String userName = groupMembers.get(i).getOthersName();
                String avatarUrl = AvatarUtils.getUrl(groupMembers.get(i).getSAvatar(), chatJid);
                String describtion = context.getString(R.string.invite_video_description);
                userInfos.add(new UserInfo(userId, userName, avatarUrl, describtion));
            }
        }
        return userInfos;
    }
    /**
     * Returns member ids, not display names, with the admin first. Example: membersId "a、b、c" and
     * admin "b" give [b, a, c]. The admin is added even when absent from membersId. The list is
     * empty when the group is not cached.
     */
    public static ArrayList<String> getMemberNames(String chatJid) {
        GroupChat groupChat = GroupChatCacheManager.getInstance().get(chatJid);
        ArrayList<String> memberNames = new ArrayList<>();
        if (groupChat == null) {
            return memberNames;
        }
        String memberIds = groupChat.getMembersId();
        String adminId = groupChat.getAdminId();
        // "、" separates the ids in the cached membersId string.
        String[] members = memberIds.split("、");
        memberNames.add(adminId);
        for (int i = 0; i < members.length; i++) {
            if (!adminId.equals(members[i])) {
                memberNames.add(members[i]);
            }
        }
        return memberNames;
    }

    /**
     * Returns the user ids of the group's members in GroupUtil order.
     */
    public static ArrayList<String> getMemberIds(String chatId) {
        ArrayList<String> memberIds = new ArrayList<>();
        List<EmpFriBean> empFriBeans = GroupUtil.getGroupMembers(chatId);
        for (EmpFriBean empFriBean : empFriBeans) {
            memberIds.add(empFriBean.getSUserid());
        }
        return memberIds;
    }

    /**
     * Keeps the input order and takes the first cache entry per id. Every id must have at least
     * one entry.
     */
    public static ArrayList<EmpFriBean> getEmpFriBeans(List<String> userIds) {
        ArrayList<EmpFriBean> empFriBeans = new ArrayList<>();
        for (int i = 0; i < userIds.size(); i++) {
            empFriBeans.add(FriEntCache.getInstance().getFriEmpMsgById(userIds.get(i)).get(0));
        }
        return empFriBeans;
    }

    /**
     * Turns a mixed list of ids into callee infos. Group ids expand to all their members, user ids
     * give one entry each, and service chat ids are dropped. A null list gives an empty result,
     * and duplicates are not removed.
     */
    public static List<UserInfo> searchMemberInfosByBatch(List<String> userIds) {
        List<UserInfo> userInfoList = new ArrayList<>();
        if (userIds != null) {
            for (String jid : userIds) {
                if (XmppTools.getInstance().isGroupChat(jid)){
                    userInfoList.addAll(searchGroupMemberInfos(jid));
                } else if (!XmppTools.getInstance().isServeChatByJid(jid)) {
                    userInfoList.add(searchMemberInfo(jid));
                }
            }
        }
        return userInfoList;
    }

    public static List<UserInfo> searchGroupMemberInfos(String groupId) {
        List<UserInfo> userInfoList = new ArrayList<>();
        List<EmpFriBean> empFriBeans = GroupUtil.getGroupMembers(groupId);
        for (int i = 0; i < empFriBeans.size(); i++) {
            String userName = empFriBeans.get(i).getOthersName();
            String url = AvatarUtils.getUrl(empFriBeans.get(i).getSAvatar(), empFriBeans.get(i).getSUserid());
            userInfoList.add(new UserInfo(empFriBeans.get(i).getSUserid(), userName, url, ""));
        }
        // Logs both the raw members and the built list as JSON to help trace lookup results.
        Log.d(TAG, "群号: " + groupId + " 群成员查询结果:" + new Gson().toJson(empFriBeans)
                + " 群成员集合:" + new Gson().toJson(userInfoList));
        return userInfoList;
    }

    /**
     * Returns the first cache entry for userId as a UserInfo with an empty description.
     */
    public static UserInfo searchMemberInfo(String userId) {
        ArrayList<EmpFriBean> others_info = FriEntCache.getInstance().getFriEmpMsgById(userId);
        String userName = others_info.get(0).getOthersName();
        String url = AvatarUtils.getUrl(others_info.get(0).getSAvatar(), userId);
        return new UserInfo(userId, userName, url, "");
    }

    /**
     * Adds people to the running conference and notifies the call screen by broadcast, echoing
     * requestCode. It reads the chat and room from the VoiceInvite stored when the call started.
     * An empty or null dataset does nothing.
     */
    public static void addMembersVideoMettingWithIMMessageByGroup(ArrayList<EmpFriBean> dataset, int requestCode) {
        if (dataset == null || dataset.isEmpty()) {
            return;
        }
        VoiceInvite invite = XmppTools.getInstance().getVoiceInvite();
        String chatId = invite.getChatJid();
        List<String> finalMembers = new ArrayList<>();
        List<String> existMembers = new ArrayList<>();
        // In a group chat, people who are not yet members are first added to the group. Example:
        // members "a、b" and dataset [b, c] give finalMembers [c]. On success, the invite message
        // is dispatched and the stored member list becomes [a, b, c].
        if (XmppTools.getInstance().isGroupChat(chatId)) {
            GroupChat groupChat = GroupChatCacheManager.getInstance().get(chatId);
            if (groupChat != null) {
                String memberIds = groupChat.membersId;
                String[] memberIdList = memberIds.split("、");
                if (memberIdList != null && memberIdList.length > 0) {
                    existMembers.addAll(Arrays.asList(memberIdList));
                }
            }
            for (EmpFriBean empFriBean : dataset) {
                String memberId = empFriBean.getSUserid();
                if (existMembers.contains(memberId)) {
                    continue;
                }
                finalMembers.add(memberId);
            }
            if (XmppTools.getInstance().inviteUser2Group(finalMembers, chatId)) {
                XmppTools.getInstance().dispatchInviteMessage(finalMembers, chatId, AccountUtils.getAccountName(), true);
                existMembers.addAll(finalMembers);
                XmppTools.getInstance().updateGroupChatTableInfo(existMembers, chatId);
            }
        }
        List<UserInfo> userInfoList = new ArrayList<>();
        // Every person in dataset is sent a call invite, including people who were already group
        // members.
        for (EmpFriBean empFriBean : dataset) {
            String userName = empFriBean.getOthersName();
            String url = AvatarUtils.getUrl(empFriBean.getSAvatar(), empFriBean.getSUserid());
            userInfoList.add(new UserInfo(empFriBean.getSUserid(), userName, url, ""));
            sendInvite(empFriBean.getSUserid(), XmppTools.getInstance().getVoiceInvite().getChatJid(), XmppTools.getInstance().getVoiceInvite().getRoomId());
        }
        Log.d(TAG, "邀请发送本地广播");
        Intent intent = new Intent("com.dalleto.webrtc.video.metting.invite.notify");
        intent.putExtra("com.dalleto.webrtc.video.metting.search.batch.members.infos.request.code", requestCode);
        // The list is cast to Serializable for the extra; ArrayList implements Serializable.
        intent.putExtra("com.dalleto.webrtc.video.metting.invite.notify.key", (Serializable) userInfoList);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Same membership step as the overload above, but group joining happens only when
     * isInviteToGroup is true. It returns the infos instead of broadcasting, and returns null, not
     * an empty list, for empty input.
     */
    public static List<UserInfo> addMembersVideoMettingWithIMMessageByGroup(ArrayList<EmpFriBean> dataset, boolean isInviteToGroup) {
        if (dataset == null || dataset.isEmpty()) {
            return null;
        }
        VoiceInvite invite = XmppTools.getInstance().getVoiceInvite();
        String originalChatId = invite.getChatJid();
        List<String> finalMembers = new ArrayList<>();
        List<String> existMembers = new ArrayList<>();
        // A service chat counts as single here, since only isGroupChat is tested.
        boolean originalIsSingle = !XmppTools.getInstance().isGroupChat(originalChatId);
        if (XmppTools.getInstance().isGroupChat(originalChatId)) {
            GroupChat groupChat = GroupChatCacheManager.getInstance().get(originalChatId);
            if (groupChat != null) {
                String memberIds = groupChat.membersId;
                String[] memberIdList = memberIds.split("、");
                if (memberIdList != null && memberIdList.length > 0) {
                    existMembers.addAll(Arrays.asList(memberIdList));
                }
            }
            for (EmpFriBean empFriBean : dataset) {
                String memberId = empFriBean.getSUserid();
                if (existMembers.contains(memberId)) {
                    continue;
                }
                finalMembers.add(memberId);
            }
            if (isInviteToGroup && XmppTools.getInstance().inviteUser2Group(finalMembers, originalChatId)) {
                XmppTools.getInstance().dispatchInviteMessage(finalMembers, originalChatId, AccountUtils.getAccountName(), true);
                existMembers.addAll(finalMembers);
                XmppTools.getInstance().updateGroupChatTableInfo(existMembers, originalChatId);
            }
        }
        List<UserInfo> userInfoList = new ArrayList<>();
        for (EmpFriBean empFriBean : dataset) {
            String userName = empFriBean.getOthersName();
            String url = AvatarUtils.getUrl(empFriBean.getSAvatar(), empFriBean.getSUserid());
            // Picks the chat each invite is tied to. With isInviteToGroup, it is always the
            // original chat. From a single chat, it is the stored invite's chat. From a group
            // without joining, existing members get the group and newcomers get the fixed id
            // below. Example: members "a、b" and dataset [b, c] map b to the group and c to the
            // fixed id.
            String targetTransmitChatId;
            if (!isInviteToGroup) {
                if (originalIsSingle) {
                    targetTransmitChatId = XmppTools.getInstance().getVoiceInvite().getChatJid();
                } else if (!existMembers.contains(empFriBean.getSUserid())) {
                    targetTransmitChatId = "s_f84d705ae09f475d9343623e350fef42";
                } else {
                    targetTransmitChatId = originalChatId;
                }
            } else {
                targetTransmitChatId = originalChatId;
            }
            // The chat id picked above is also the one sendInvite uses, so the returned info and
            // the sent invite always match.
            UserInfo previousUserInfo = new UserInfo(empFriBean.getSUserid(), userName, url, "", targetTransmitChatId);
            userInfoList.add(previousUserInfo);
            sendInvite(empFriBean.getSUserid(), previousUserInfo.getChatId(), XmppTools.getInstance().getVoiceInvite().getRoomId());
        }
        return userInfoList;
    }

    /**
     * Concatenates a random number from 0 to 9998 with this thread's CPU time in milliseconds from
     * SystemClock.currentThreadTimeMillis. Example: 42 and 1530 give "421530". The length varies,
     * so ids are compared as strings, not parsed.
     */
    public static String generateRoomId() {
        String roomId = (ROOM_ID_RANDOM.nextInt(9999) + "") + SystemClock.currentThreadTimeMillis();
        Log.d(TAG, "随机房间:" + roomId);
        return roomId;
    }
}
