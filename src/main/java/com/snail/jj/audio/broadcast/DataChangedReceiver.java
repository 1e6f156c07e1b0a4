package com.snail.jj.audio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.snail.jj.audio.helper.AudioVoiceHelper;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.utils.Constants;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

/**
 * Keeps a running voice meeting in step with the app: messages of the meeting's chat, meeting
 * notices for its room (a refusal, the end, a move to another chat), an answered phone call
 * (the meeting is left and its screen closed) and chat list changes.
 */
public class DataChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioVoiceHelper helper = AudioVoiceHelper.getInstance();
        String action = intent.getAction();
        if (ReceiverActions.ACTION_MSG_RECEIVE_SEND.equals(action)) {
            MessageBean bean = intent.getParcelableExtra(action);
            if (bean != null) {
                helper.sendCallBack(bean);
            }
        } else if (ReceiverActions.ACTION_VC_INVITE.equals(action)) {
            ChatExtendBean bean = intent.getParcelableExtra(action);
            if (bean == null || TextUtils.isEmpty(helper.getRoomId()) || !helper.getRoomId().equals(bean.getVoiceRoomKey())) {
                return;
            }
            String userId = XmppTools.getInstance().getNameByJid(bean.getInviterJid());
            String type = bean.getVoiceMeetingType();
            if ("refuse".equals(type)) {
                helper.onUserStateChange(userId, "", AudioVoiceHelper.REFUSE, false);
            } else if ("changeRoom".equals(type) && !TextUtils.isEmpty(bean.getChatRoomId())) {
                helper.setChatId(bean.getChatRoomId());
            } else if ("destroy".equals(type)) {
                // the meeting was ended by another member: leave it as hung up by them;
                // destroy() then closes the screen
                helper.hangUpByOther();
            }
        } else if (Constants.IntentAction.CALL_STATE_OFFHOOK.equals(action)) {
            if (helper.isCreate()) {
                // as the hang-up button: the host handed over, the meeting left; destroy() then
                // closes the screen through the listener's destroyVoice()
                helper.setMaster();
                helper.hangUpVoice();
                helper.destroy();
            }
        } else if (Constants.IntentAction.ACTION_CHAT_LIST_DATA_CHANGED.equals(action)) {
            helper.updateMemberInfo();
        }
    }
}
