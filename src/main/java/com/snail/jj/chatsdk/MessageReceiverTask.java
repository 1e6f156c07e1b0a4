/*
 * Processes one batch of pushed chat items. Each item becomes a MessageBean. Service-type items
 * are first dispatched by extension type and may be fully handled there. Other items pass
 * empty-id, error, departure and duplicate checks before being collected. The collected list then
 * goes through MessageReceiverManager's snap handling and is written to the database. Only items
 * whose ids the save did not report as failed are acknowledged, recorded in the received-id LRU
 * cache held by XmppTools, broadcast and possibly notified. A null batch runs the
 * reservation-meeting handling instead.
 */
package com.snail.jj.chatsdk;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean.ChatExtendMessageType;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestDownload;
import com.snail.jj.notification.JJNotificationManager;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.xmpp.LRUCache;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.SnapChatBean;
import com.tortetro.jjchatsdk.TOffMsgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * <p>处理后台推送消息</p>
 */
public class MessageReceiverTask implements Runnable {

    private static final String TAG = MessageReceiverTask.class.getSimpleName();

    /**
     * Batch from the chat SDK; a null value is checked in operateMessage and selects the
     * reservation-meeting path.
     */
    private TOffMsgItem[] mShowMsgs;
    private MessageReceiverCompl receiverHelper;

    public MessageReceiverTask(@NonNull TOffMsgItem[] showMsgs) {
        this.mShowMsgs = showMsgs;
        this.receiverHelper = new MessageReceiverCompl();
    }

    @Override
    public void run() {
        // Catches everything so a failing batch ends this task quietly instead of throwing out of
        // the executor thread.
        try {
            operateMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void operateMessage() throws Exception {
        if (mShowMsgs == null) {
            MessageReceiverManager.getInstance().operateReservationMeeting();
            return;
        }
        // Online status is decided once for the whole batch. It controls passive user-status
        // updates, cancel and meeting handling, notifications and which kind of acknowledgement is
        // sent.
        boolean isOnline = receiverHelper.isOnlineMessage(mShowMsgs);
        List<MessageBean> saveMsgList = new ArrayList<>(2);
        List<SnapChatBean> snapChatBeans = new ArrayList<>();
        for (TOffMsgItem showMsg : mShowMsgs) {
            try {
                Logger.i(TAG, "----receiver new message showMsg.tMsg = " + showMsg.tMsg.toString());
                MessageBean messageBean = new MessageBean(showMsg.tMsg);
                Logger.i(TAG, "----receiver new message = " + messageBean.toString());
                ChatExtendBean extendData = null;
                // When operateServiceMsg returns true the item is fully handled there: it is
                // counted in statistics (except cancel notices) and never stored. False lets it
                // continue as an ordinary message, possibly rewritten, such as a meeting destroy
                // notice moved to its chat room.
                if (receiverHelper.isServiceMessage(messageBean.getType())) {
                    extendData = receiverHelper.formatMsgContent(messageBean.getContent());
                    if (extendData != null && operateServiceMsg(isOnline, extendData, showMsg, messageBean)) {// 返回true，服务消息整理完毕，不需要插入数据库
                        if (!Objects.equals(ChatExtendMessageType.TYPE_CHAT_CANCEL, extendData.getN_TYPE())){
                        ChatUtils.updateStatis(Collections.singletonList(messageBean));
                        }
                        continue;
                    }
                }
                // 会话id为空则跳过
                String chatJid = messageBean.getChatJid();
                // Items without a conversation id are dropped, since later steps key everything on
                // it.
                if (TextUtils.isEmpty(chatJid)) {
                    continue;
                }
                // 聊天消息判断 是否出错或已离职
                if (receiverHelper.checkError(showMsg) || receiverHelper.isLeave(chatJid)) {
                    continue;
                }

                if (isOnline) {
                    receiverHelper.setUserOnline(chatJid); //根据message被动更新用户在线状态
                }

                // Drops ids already cached for this conversation, so a redelivered message is not
                // stored or broadcast twice.
                if (stopReReceived(messageBean)) {
                    continue;
                }

                // Download and cancel service items that reach here are turned into their display
                // beans. A plain message whose id is already recorded as canceled is also replaced
                // by a cancel bean.
                if (extendData != null) {
                    if (ChatExtendMessageType.TYPE_CHAT_DOWNLOAD == extendData.getN_TYPE()) {
                        messageBean = XmppTools.getInstance().createDownBean(messageBean, extendData);
                    } else if (ChatExtendMessageType.TYPE_CHAT_CANCEL == extendData.getN_TYPE()) {
                        messageBean = XmppTools.getInstance().createCancelBean(messageBean, extendData);
                    }
                } else if (MySqlFactory.getInstance().getChatCancelManager().isMsgCanceled(messageBean)) {
                    messageBean = XmppTools.getInstance().createCancelBean(messageBean, null);
                }

                saveMsgList.add(messageBean);
                // Can block this worker for up to about 4 s (10 checks with 400 ms sleeps) while a
                // missing group's details are requested, so the group row exists before later
                // steps use it.
                checkGroup(messageBean.getChatJid());

                // Received items whose id starts with burn_ are gathered for the snap-chat table
                // and inserted in one call after the loop.
                if (messageBean.isReceived() && messageBean.getMessageId().startsWith("burn_")) {
                    SnapChatBean snapChatBean = new SnapChatBean();
                    snapChatBean.setChatId(messageBean.getChatJid());
                    snapChatBean.setMessageId(messageBean.getMessageId());
                    snapChatBeans.add(snapChatBean);
                }
                // 如果是语音消息，直接后台下载
                if ("voice".equals(messageBean.getType())) {
                    // Voice audio is downloaded right away. The result key is chatJid +
                    // CHAT_GROUP_AT_SPACE + messageId, which ties the download back to this
                    // message.
                    HttpEntity httpEntity = new RequestDownload(messageBean.getUrl()).getHttpEntity();
                    httpEntity.getResult().setBaseKey(messageBean.getChatJid()
                            .concat(Constants.CHAT_GROUP_AT_SPACE)
                            .concat(messageBean.getMessageId()));
                    HttpConnTaskManager.getInstance().start(httpEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        MySqlFactory.getInstance().getSnapChatManager().insert(snapChatBeans);

        //处理阅后即焚消息
        saveMsgList = MessageReceiverManager.getInstance().operateSnapList(saveMsgList);
        Logger.i(TAG, "----need save message size = " + saveMsgList.size());
        //消息入库，返回入库失败的消息id
        List<String> failureMsgIds = receiverHelper.saveMessage2DB(saveMsgList);
        Logger.i(TAG, "----save message fail size --- " + failureMsgIds.size());
        // 收到聊天消息跟新统计信息
        ChatUtils.updateStatis(saveMsgList);

        // 收到消息发送回执
        if (failureMsgIds.size() < mShowMsgs.length) {
            // Example: 5 items with 2 failed ids give an array of 3, filled in batch order with
            // items whose szMsgId is not in the failure list.
            TOffMsgItem[] ackMsgs = new TOffMsgItem[mShowMsgs.length - failureMsgIds.size()];
            int i = 0;
            for (TOffMsgItem showMsg : mShowMsgs) {
                if (!failureMsgIds.contains(showMsg.tMsg.szMsgId)) {
                    ackMsgs[i] = showMsg;
                    i++;
                }
            }
            MessageBean messageBean;
            for (int index = 0; index < saveMsgList.size(); index++) {
                messageBean = saveMsgList.get(index);
                if (failureMsgIds.contains(messageBean.getMessageId())) {
                    continue;//入库失败的消息跳过
                }
                // 更新最新联系人
                saveRecentEmp(messageBean.getChatJid());
                // 存缓存列表
                add2LRUList(messageBean);
                // 发送消息广播
                ReceiverActions.sendBroadcast(ReceiverActions.ACTION_MSG_RECEIVE_SEND, messageBean);
                // 显示通知
                if (!MyApplication.getInstance().isForeground() && isOnline) {
                    showNotification(messageBean);
                }
            }
            // 处理会议消息并发送回执
            MessageReceiverManager.getInstance().doVcChat(isOnline);
            receiverHelper.messageAck(isOnline, ackMsgs);
        } else {// 没有入库成功的消息
            // When every item failed to save, the SDK is still answered, with a null list.
            receiverHelper.messageAck(isOnline, null);
        }
    }

    /**
     * 保存最近联系人
     */
    private void saveRecentEmp(String chatJid) {
        MySqlFactory.getInstance().getRecentEmpDbManager().bulkInsertOrUpdate(chatJid);
    }

    /**
     * 收到消息 没缓存群聊时等待群信息
     */
    private void checkGroup(String chatJid) {
        for (int count = 0; count < 10 && isGrpEmpty(chatJid, count); count++) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 收到消息 没缓存群聊
     */
    private boolean isGrpEmpty(String chatJid, int count){
        if (XmppTools.getInstance().isGroupChat(chatJid)) {
            if (ChatLoginManager.getInstance().isIMConnected()
                    && MySqlFactory.getInstance().getGroupChatDbManager().queryGroupChatByChatId(chatJid) == null) {
                if (count>0){
                    return true;
                }
                int resCode = ChatClientManager.getInstance().queryGroupShot(XmppTools.getInstance().getNameByJid(chatJid));
                Log.i("ChatSdk", "auto getGroupShot " + resCode);
                if (resCode==0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示通知
     */
    private void showNotification(MessageBean messageBean) {
        boolean isCancelTip = false;
        if ("-1".equals(messageBean.getReadedMsgId())) {
            if (messageBean.getContent().contains(MyApplication.getInstance().getString(R.string.chat_cancel_tip))) {
                isCancelTip = true;
            } else {
                return;
            }
        }
        String accountJid = AccountUtils.getAccountJid();
        if (!accountJid.equals(messageBean.getSendJid())) {
            // The user's show-detail setting, defaulting to true, decides how much text
            // getNotificationText includes.
            boolean showDetail = (boolean) SpUserUtils.getInstance().get("key_show_news_detail", true);
            String notificationText;
            if (isCancelTip) {
                notificationText = messageBean.getContent();
            } else {
                notificationText = XmppTools.getInstance().getNotificationText(messageBean, showDetail);
            }
            JJNotificationManager.getInstance().notifyNewMessage(messageBean.getChatJid(), notificationText, messageBean.getMessageId(), isCancelTip);
        }
    }

    /**
     * 缓存最近收到的消息
     */
    private void add2LRUList(MessageBean messageBean) {
        // Appends the id to the per-conversation id list. put is needed because a newly created
        // list is not yet in the cache.
        LRUCache<String, ArrayList<String>> mReceivedMsgLRUCache = XmppTools.getInstance().getRUReceiveList();
        ArrayList<String> msgId = mReceivedMsgLRUCache.get(messageBean.getChatJid());
        if (msgId == null) {
            msgId = new ArrayList<>();
        }
        if (!msgId.contains(messageBean.getMessageId())) {
            msgId.add(messageBean.getMessageId());
            mReceivedMsgLRUCache.put(messageBean.getChatJid(), msgId);
        }
    }

    /**
     * <p>操作JSON_STRING，根据类型操作</p>
     *
     * @param isOnline      是否为在线推送
     * @param extendData    消息类容
     * @param showMsg       消息大类
     * @param messageBean   消息实体
     */
    private boolean operateServiceMsg(boolean isOnline, ChatExtendBean extendData, TOffMsgItem showMsg, MessageBean messageBean) {
        switch (extendData.getN_TYPE()) {
            case ChatExtendMessageType.TYPE_CHAT_DOWNLOAD: // 下载
                return receiverHelper.operateMsgDownload(extendData, messageBean.getChatJid());
            case ChatExtendMessageType.TYPE_FRIEND_OPERATE: { // 添加联系人
                return receiverHelper.operateMsgFriend(extendData, showMsg);
            }
            case ChatExtendMessageType.TYPE_COM_OPERATE:
                return receiverHelper.operateMsgCompany(extendData, showMsg);
            case ChatExtendMessageType.TYPE_STICK_OPERATE: // 消息置顶
                return receiverHelper.operateMsgStick(extendData, showMsg);
            case ChatExtendMessageType.TYPE_CHAT_CANCEL://消息撤回
                return receiverHelper.operateMsgCancel(isOnline, extendData, showMsg, messageBean);
            case ChatExtendMessageType.TYPE_VOICE://语音会议
            // Voice and video meetings go to operateMsgVoiceMeet first. With a chat room id,
            // online pushes broadcast an invite. Offline ones are queued per voice room key in
            // MessageReceiverManager, with invites also registered there.
            case ChatExtendMessageType.TYPE_VIDEO://视频会议
                receiverHelper.operateMsgVoiceMeet(extendData, messageBean);
                String chatRoomId = extendData.getChatRoomId();
                if (TextUtils.isEmpty(chatRoomId)) return true;
                checkGroup(chatRoomId);
                if (isOnline) {
                    ReceiverActions.sendBroadcast(ReceiverActions.ACTION_VC_INVITE, extendData);
                    return true;
                } else {
                    ArrayList<ChatExtendBean> chatBeenList = MessageReceiverManager.getInstance()
                            .getChatMap(extendData.getVoiceRoomKey());
                    if (chatBeenList == null) {
                        chatBeenList = new ArrayList<>();
                    }
                    chatBeenList.add(extendData);
                    MessageReceiverManager.getInstance().addChatMap(extendData.getVoiceRoomKey(), chatBeenList);
                    // Only the destroy event is kept as a message. It is moved to the chat room
                    // with an empty room id and a meeting type. Its text says the meeting ended
                    // for group chats, or was canceled for single chats.
                    if ("destroy".equals(extendData.getVoiceMeetingType())) {
                        messageBean.setChatJid(chatRoomId);
                        messageBean.setRoomid("");
                        messageBean.setType(ChatExtendMessageType.TYPE_VIDEO == extendData.getN_TYPE() ?
                                "videomeeting" : "voicemeeting");
                        if (XmppTools.getInstance().isGroupChat(chatRoomId)) {
                            messageBean.setContent(MyApplication.getInstance().getString(
                                    ChatExtendMessageType.TYPE_VIDEO == extendData.getN_TYPE() ?
                                            R.string.vc_video_ended : R.string.vc_ended
                            ));
                        } else {
                            messageBean.setContent(MyApplication.getInstance().getString(R.string.voice_meeting_canceled));
                        }
                        return false;
                    } else if ("invite".equals(extendData.getVoiceMeetingType())) {
                        MessageReceiverManager.getInstance().addInvite(extendData);
                    }
                }
                return true;
            case ChatExtendMessageType.TYPE_CHAT_PC_ONLINE_FILE_SEND: // PC在线文件发送
                return receiverHelper.operateMsgPcOnlineFileSend(extendData, messageBean);
            // Snap service items are consumed with no further action.
            case ChatExtendMessageType.TYPE_SNAP:
                return true;
            case ChatExtendMessageType.TYPE_RESERVATION: { // 预约会议
                // All reservation notices are stored under one fixed id used as both chat and
                // sender. A cancel also updates existing reservation messages for that room key,
                // and offline cancels record the key with MessageReceiverManager.
                messageBean.setType("reservationmeeting");
                messageBean.setRoomid(extendData.getMeetingRoomKey());
                messageBean.setChatJid("s_f84d705ae09f475d9343623e350fef42");
                messageBean.setSendJid("s_f84d705ae09f475d9343623e350fef42");
                if ("cancel".equals(extendData.getOptionType())) {
                    if (!isOnline) {
                        MessageReceiverManager.getInstance().addRoomKey(extendData.getMeetingRoomKey());
                    }
                    MySqlFactory.getInstance().getChatManager().updateReservationMsg("s_f84d705ae09f475d9343623e350fef42",extendData.getMeetingRoomKey());
                }
                return false;
            }
            case ChatExtendMessageType.TYPE_SCHEDULE: // 日程
                // Falls through to default, so schedule items are retyped and stored as ordinary
                // messages.
                messageBean.setType("schedule");
            default:
                break;
        }
        return false;
    }

    /**
     * 是否已接收过该消息
     */
    private boolean stopReReceived(MessageBean messageBean) {
        // Reads the same cache that add2LRUList fills after a successful save.
        LRUCache<String, ArrayList<String>> mReceivedMsgLRUCache = XmppTools.getInstance().getRUReceiveList();
        ArrayList<String> msgId = mReceivedMsgLRUCache.get(messageBean.getChatJid());
        return msgId != null && msgId.contains(messageBean.getMessageId());
    }
}
