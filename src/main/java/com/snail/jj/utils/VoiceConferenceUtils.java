/*
 * Starts a voice conference from a chat screen. goToVoiceConferenceMain checks the network and
 * then the RECORD_AUDIO permission. getToVoiceConference then checks that the chat is a group,
 * friend or service chat. If a voice invite is already held, the user is asked to hang it up, and
 * a restart is broadcast. Otherwise enterVoiceActivity checks the permission again, and enterVoice
 * opens the member-selection screen for group chats or the voice screen directly for one-to-one
 * chats. The Context passed in is cast to Activity, so callers must pass an Activity.
 */
package com.snail.jj.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.snail.jj.MyApplication;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.audio.activity.AudioVoiceActivity;
import com.snail.jj.audio.helper.AudioVoiceHelper;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.voiceconference.VCSelectEmpActivity;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.service.EventRecordIntentService;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.VoiceInvite;

import java.util.ArrayList;

public class VoiceConferenceUtils {
    public static void goToVoiceConferenceMain(final Context context, final String chatJid) {
        // Fails fast with a toast when offline, before any permission prompt or dialog is shown.
        if (!NetUtil.isNetworkAvailable(context)) {
            ToastUtil.getInstance().showToastBottom(context, R.string.net_error_notice);
            return;
        }
        Activity activity = (Activity) context;
        // The next step runs directly when checkPermission returns true; otherwise it runs from
        // the listener.
        if (PermissionHelper.checkPermission(activity,
                PermissionHelper.PermissionType.RECORD_AUDIO, new PermissionHelper.OnPermissionThroughActionListener() {
                    @Override
                    public void onThroughAction() {
                        getToVoiceConference(context, chatJid);
                    }
                })) getToVoiceConference(context, chatJid);

    }

    private static void getToVoiceConference(final Context context, String chatJid) {
        // The chat must be a group chat, a chat FriendOperateUtil.judgeChat accepts, or a service
        // chat; anything else only shows a toast.
        if (!XmppTools.getInstance().isGroupChat(chatJid) && !FriendOperateUtil.judgeChat(chatJid)
                && !XmppTools.getInstance().isServeChatByJid(chatJid)) {
            ToastUtil.getInstance().showToastBottom(context, R.string.cant_not_send_message_tip);
            return;
        }
        VoiceInvite voiceInvite = XmppTools.getInstance().getVoiceInvite();
        // A non-null invite means a conference is already in progress, so the user must confirm
        // ending it before a new one starts.
        if (voiceInvite != null) {
            showVoiceTipDialog(context, chatJid, voiceInvite.getRoomId());
        } else {
            enterVoiceActivity(context, chatJid);
        }
    }

    public static void showVoiceTipDialog(final Context context, final String chatJid, String roomId) {
        DialogManager.getInstance().createVoiceTipDialog(context, new DialogManager.OnDialogCallBack() {
            @Override
            public void onEnsure(String value) {
                // Only the confirm callback acts: the current call is hung up and a toast is
                // shown, and only then is the new meeting started.
                AudioVoiceHelper.getInstance().hangUpVoice();
                ToastUtil.getInstance().showToastBottom(context, MyApplication.getInstance().getString(R.string.meeting_complete));
                startNewVcMeeting(context, chatJid);
            }
        }).show();
    }

    private static void startNewVcMeeting(final Context context, final String chatJid) {
        // An event record for the voice conference is started from the application's current
        // activity, not from the given context.
        MyApplication.getInstance().getCurrentActivity()
                .startService(EventRecordIntentService.newIntent(AccountUtils.getAccountName(), "JJUserId", EventRecordIntentService.EventId.EVENT_VOICE_CONFERENCE));
        final Dialog loadingDialog = DialogManager.getInstance().createLoadingDialog(context, R.string.chat_detail_list_adding);
        // The dialog cannot be cancelled, so it stays up until the delayed task below dismisses
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        Handler handler = new Handler(Looper.getMainLooper());
        // The restart broadcast, carrying chatJid, is posted on the main looper 500 ms later, and
        // the loading dialog is dismissed just before it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                ReceiverActions.sendBroadcast(ReceiverActions.ACTION_VC_MEETING_RESTART, chatJid);
            }
        }, 500);
    }

    private static void enterVoiceActivity(final Context context, final String chatJid) {
        // The permission is checked again on this path, with the same direct-or-listener pattern
        // as goToVoiceConferenceMain.
        boolean groupPermission = PermissionHelper.checkPermission((Activity) context,
                PermissionHelper.PermissionType.RECORD_AUDIO, new PermissionHelper.OnPermissionThroughActionListener() {
                    @Override
                    public void onThroughAction() {
                        enterVoice(context, chatJid);
                    }
                });
        if (groupPermission)
            enterVoice(context, chatJid);
    }

    private static void enterVoice(Context context, String chatJid) {
        boolean isGroupChat = XmppTools.getInstance().isGroupChat(chatJid);
        // Group chats go to VCSelectEmpActivity with the chat id, this account as inviter, the
        // group name and the admin-first member list; other chats open AudioVoiceActivity with no
        // name or members.
        if (isGroupChat) {
            Intent intent = new Intent(context, VCSelectEmpActivity.class);
            String myJid = AccountUtils.getAccountJid();
            String chiName = getChiName(chatJid);
            intent.putExtra("key_chat_jid", chatJid);
            intent.putExtra("key_voice_invitor", myJid);
            intent.putExtra("key_is_group_to_group", isGroupChat);
            intent.putExtra("key_group_members", getMemberNames(chatJid));
            intent.putExtra("key_chat_chiname", chiName);
            // Started for a result with request code 0, so the calling activity receives the
            // result of member selection.
            ActivityTrans.startActivityForResultRightIn(context, intent, 0);
        } else {
            AudioVoiceActivity.startActivity(context, chatJid, null, null);
        }
    }

    public static void enterVoiceActivity(Context context, String chatJid, String chiName,
                                          String roomId, String roomName, ArrayList<String> inviteFromList,
                                          ArrayList<String> groupMemberList, Boolean isGroupToGroup) {
        AudioVoiceActivity.startActivity(context, chatJid, chiName, groupMemberList);
    }

    /***
     * 获得要发起语音的群聊的名称
     **********************************/
    public static String getChiName(String chatJid) {
        // An empty string, not null, is returned for non-group chats and for groups missing from
        // GroupChatCacheManager.
        boolean isGroupChat = XmppTools.getInstance().isGroupChat(chatJid);
        if (isGroupChat) {
            GroupChat groupChat = GroupChatCacheManager.getInstance().get(chatJid);
            if (groupChat == null) {
                return "";
            } else {
                return groupChat.getName();
            }
        } else {
            return "";
        }
    }

    /***
     * 获取群成员ID，管理员排在首位
     *******************************/
    public static ArrayList<String> getMemberNames(String chatJid) {
        // If the group is not cached, an empty list is returned.
        GroupChat groupChat = GroupChatCacheManager.getInstance().get(chatJid);
        ArrayList<String> fromList = new ArrayList<>();
        if (groupChat == null) {
            return fromList;
        }
        String cids = groupChat.getMembersId();
        String adminId = groupChat.getAdminId();
        // Member ids are one string separated by "、". For example, members "a、b、c" with admin "b"
        // give [b, a, c].
        String[] fromIdArr = cids.split("、");
        // The admin is added first even if absent from the member string; the loop skips it so it
        // is never listed twice.
        fromList.add(adminId);
        for (int i = 0; i < fromIdArr.length; i++) {
            if (!adminId.equals(fromIdArr[i]))
                fromList.add(fromIdArr[i]);
        }
        return fromList;
    }
}
