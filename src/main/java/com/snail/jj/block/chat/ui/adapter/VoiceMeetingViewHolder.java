/*
 * Shows a voice-meeting chat message as plain text and lets a tap rejoin the meeting. On tap, an
 * empty room id gives an ended toast. A room equal to the current VoiceInvite does nothing. A
 * different room while an invite is held first asks for confirmation, then hangs up the current
 * call before joining. With no invite held, it joins directly. enterExistMeeting asks
 * ChatClientManager whether the room exists; if so it stores a new VoiceInvite and backToCurrentVC
 * opens the voice activity, otherwise it shows a toast and updates the stored record.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.audio.helper.AudioVoiceHelper;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailAdapter;
import com.snail.jj.block.chat.ui.adapter.other.ChatItemLongClickListener;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.VoiceInvite;

public class VoiceMeetingViewHolder extends BaseViewHolder {
    /** 语音会议 */
    public TextView tv_msg;

    public VoiceMeetingViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_msg = itemView.findViewById(R.id.tv_msg);
    }
    @Override
    public void bindData(final Context context, final MessageBean messageEntity, Gson gson, ChatDetailPresenter chatDetailPresenter) {
        super.bindData(context, messageEntity, gson,chatDetailPresenter);
        ChatItemLongClickListener chatItemLongClickListener = new ChatItemLongClickListener(context, messageEntity, chatDetailPresenter);
        tv_msg.setOnLongClickListener(chatItemLongClickListener);
        tv_msg.setOnTouchListener(chatItemLongClickListener);
        tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_meeting);
        tv_msg.setMaxWidth(ChatDetailAdapter.IMAGE_THUMB_MAX_WIDTH);
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
        tv_msg.setText(messageEntity.getContent());
        tv_msg.setOnClickListener((view) -> {
            if (TextUtils.isEmpty(messageEntity.getRoomid())) {// 会议不存在
                if (XmppTools.getInstance().isGroupChat(messageEntity.getChatJid())) {//群里
                    // In group chats the toast depends on the message type string; a type that is
                    // neither "voicemeeting" nor "videomeeting" shows no toast.
                    if (messageEntity.getType().equals("voicemeeting")) {
                        ToastUtil.getInstance().showToastBottom(context, R.string.vc_ended);
                    } else if (messageEntity.getType().equals("videomeeting")) {
                        ToastUtil.getInstance().showToastBottom(context, R.string.vc_video_ended);
                    }
                } else {
                    // Outside group chats the voice-ended toast is shown whatever the message
                    // type.
                    ToastUtil.getInstance().showToastBottom(context, R.string.vc_ended);
                }
            } else {
                VoiceInvite inviteVoice = XmppTools.getInstance().getVoiceInvite();
                if (inviteVoice != null) {
                    if (messageEntity.getRoomid().equals(inviteVoice.getRoomId())) {//已经在会议中了
                        return;
                    }
                    // Joining another room while an invite is held needs confirmation. onEnsure
                    // hangs up the current voice call through AudioVoiceHelper, shows the
                    // completion toast, and only then joins the tapped room.
                    Dialog dialog = DialogManager.getInstance().createVoiceTipDialog(context, new DialogManager.OnDialogCallBack() {
                        @Override
                        public void onEnsure(String value) {// 通话挂断
                            AudioVoiceHelper.getInstance().hangUpVoice();
                            ToastUtil.getInstance().showToastBottom(context, MyApplication.getInstance().getString(R.string.meeting_complete));
                            enterExistMeeting(context, messageEntity);
                        }
                    });
                    dialog.show();
                } else {
                    enterExistMeeting(context, messageEntity);
                }
            }
        });
    }
    /** 进入存在的会议 */
    final void enterExistMeeting(Context context, MessageBean messageEntity) {
        // The room id is checked again here because this method is not private and can be called
        // from outside the click handler.
        if (!TextUtils.isEmpty(messageEntity.getRoomid())) {
            ChatClientManager.VoiceRoomQueryListener listener = (isSucess) -> {//调查房间是否存在
                if (isSucess) {
                    // Unlike the video path, no type is set on this invite and there is no
                    // group-chat check before joining.
                    VoiceInvite loginVoice = new VoiceInvite();
                    loginVoice.setChatJid(messageEntity.getChatJid());
                    loginVoice.setInviterJid(messageEntity.getSendJid());
                    loginVoice.setRoomId(messageEntity.getRoomid());
                    // The invite is stored before the voice activity opens, so a later tap on this
                    // room matches the current invite and is ignored.
                    XmppTools.getInstance().setVoiceInvite(loginVoice);
                    backToCurrentVC(context,loginVoice);
                } else {// 会议已结束
                    ToastUtil.getInstance().showToastBottom(context, R.string.vc_ended);
                    // When the room is gone, the stored entry is updated with the voice-ended text
                    // and the type "voicemeeting".
                    MySqlFactory.getInstance().getChatManager().updateVcRoomkey(messageEntity.getChatJid(), messageEntity.getRoomid(), context.getString(R.string.vc_ended), "voicemeeting", false);
                }
            };
            ChatClientManager.getInstance().queryRoom(messageEntity.getRoomid(), listener);
        }
    }

    private void backToCurrentVC(Context context, VoiceInvite loginVoice) {
        String groupChatJid = loginVoice.getChatJid();
        boolean isGroup = XmppTools.getInstance().isGroupChat(groupChatJid);
        String groupChatName = VoiceConferenceUtils.getChiName(groupChatJid);
        String inviterJid = loginVoice.getInviterJid();
        String singleChatJid;
        // In a non-group chat whose JID equals the own account name, the inviter is used as the
        // peer. For example, account "a", chat "a" and inviter "b" give "b". Groups and all other
        // cases keep the chat JID.
        if (!isGroup && AccountUtils.getAccountName().equals(groupChatJid)){
            singleChatJid = inviterJid;
        } else {
            singleChatJid = groupChatJid;
        }
        // Passes the resolved peer or group JID, room id, inviter, display name and group flag;
        // both remaining arguments are null.
        VoiceConferenceUtils.enterVoiceActivity(context, singleChatJid, loginVoice.getRoomId(), inviterJid, groupChatName, null, null, isGroup);
    }
}
