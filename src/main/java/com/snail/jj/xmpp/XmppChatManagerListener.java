/*
 * Routes sent and received chat messages through a main-thread Handler: dispatchReceiveMessage and
 * dispatchSendMessage queue a message tagged ACTION_RECEIVE_MESSAGE or ACTION_SEND_MESSAGE, and
 * handleMessage sends it on to onMsgReceive or onMsgSend. Both paths pass database writes to
 * MySqlFactory's write-ahead runner through saveMsgEmpDb, then notify the callbacks registered in
 * the two lists held by the shared instance. The send path first drops a failure report for a
 * message already stored as sent, and handles snap-chat and recall messages on their own branches.
 */
package com.snail.jj.xmpp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean.ChatExtendMessageType;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.SnapChatEvent;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppBroadcastReceiver.ReceiveMsgCallback;
import com.snail.jj.xmpp.XmppBroadcastReceiver.SendMsgCallback;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 处理来自xmpp的消息，并且保存到数据库然后发送Callback 接受到消息后，异步保存到数据库，防止阻塞其他Xmpp服务
 */
public class XmppChatManagerListener {

    private static XmppChatManagerListener mXmppChatManagerListener = new XmppChatManagerListener();
    private List<ReceiveMsgCallback> mReceiveMsgCallBackList = new ArrayList<>();
    private List<SendMsgCallback> mSendCallBackList = new ArrayList<>();

    /**
     * Bound to the main looper, so callbacks, toasts and event posts from onMsgReceive and
     * onMsgSend run on the main thread whichever thread dispatched the message.
     */
    private Handler mMsgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_RECEIVE_MESSAGE:
                    onMsgReceive((MessageBean) msg.obj);
                    break;
                case ACTION_SEND_MESSAGE:
                    onMsgSend((MessageBean) msg.obj);
                    break;
            }
        }
    };

    public static XmppChatManagerListener getInstance() {
        if (mXmppChatManagerListener == null) {
            mXmppChatManagerListener = new XmppChatManagerListener();
        }
        return mXmppChatManagerListener;
    }

    /*
     * 注册 ReceiverMessage 回调
     */
    public void registerReceiveMessageCallback(ReceiveMsgCallback callback) {
        // A callback already in the list is ignored, so each one is called at most once per
        // message.
        if (!mReceiveMsgCallBackList.contains(callback)) {
            mReceiveMsgCallBackList.add(callback);
        }
    }

    /**
     * 解注册 ReceiverMessage 回调
     */
    public void unregisterReceiveMessageCallback(ReceiveMsgCallback callback) {
        if (mReceiveMsgCallBackList.contains(callback)) {
            mReceiveMsgCallBackList.remove(callback);
        }
    }

    /**
     * 注册 SendMessage 回调
     */
    public void registerSendMessageCallback(SendMsgCallback callback) {
        if (!mSendCallBackList.contains(callback)) {
            mSendCallBackList.add(callback);
        }
    }

    /**
     * 解注册 SendMessage 回调
     */
    public void unregisterSendMessageCallback(SendMsgCallback callback) {
        if (mSendCallBackList.contains(callback)) {
            mSendCallBackList.remove(callback);
        }
    }

    public static final int ACTION_RECEIVE_MESSAGE = -1;
    public static final int ACTION_SEND_MESSAGE = 1;

    /**
     * 分发接受消息
     */
    public void dispatchReceiveMessage(MessageBean msg) {
        // obtainMessage takes a pooled Message and sendToTarget queues it on the main looper, so
        // this returns before saving or callbacks run.
        Message message = mMsgHandler.obtainMessage(ACTION_RECEIVE_MESSAGE);
        message.obj = msg;
        message.sendToTarget();
    }

    private void onMsgReceive(MessageBean msgBean) {
        // The save is handed to doWriteAheadDb before any receive callback is invoked.
        saveMsgEmpDb(msgBean);
        performReceiveCallback(msgBean);
    }

    /**
     * 分发所有receive回调
     */
    private void performReceiveCallback(MessageBean msgBean) {
        // The size is read once before the loop, so a callback added during dispatch is not called
        // for this message.
        final int size = mReceiveMsgCallBackList.size();
        for (int i = 0; i < size; i++) {
            mReceiveMsgCallBackList.get(i).receiveCallback(msgBean);
        }
    }

    public void dispatchSendMessage(MessageBean msg) {
        Message message = mMsgHandler.obtainMessage(ACTION_SEND_MESSAGE);
        message.obj = msg;
        message.sendToTarget();
    }

    private void onMsgSend(MessageBean msgBean) {
        Logger.i("PreView", "onMsgSend");
        // When checkMsg returns false the whole event is dropped: no save, no callbacks, no
        // broadcast and no statistics update.
        if (checkMsg(msgBean)) {
            // Snap-chat messages are never saved here: a failed one shows the recall-error toast,
            // and any other posts a SnapChatEvent carrying the chat jid and message id.
            if (XmppTools.getInstance().isSnapChat(msgBean)) {//阅后即焚单独处理
                if (Constants.XmppConst.ISSENDFAIL.equals(msgBean.getIsFaild())) {
                    ToastUtil.getInstance().showToastBottom(MyApplication.getInstance().getCurrentActivity(), R.string.chat_cancel_error);
                } else {
                    BusProvider.getInstance().post(new SnapChatEvent(msgBean.getChatJid(), msgBean.getMessageId()));
                }
            } else {
                // A failed recall removes the pending recall entry and shows the error toast
                // without saving anything.
                if (XmppTools.getInstance().isChatCancelFail(msgBean)) {//撤回消息发送失败
                    XmppTools.getInstance().removeCancelMsg(msgBean.getChatJid(), msgBean.getMessageId());
                    ToastUtil.getInstance().showToastBottom(MyApplication.getInstance().getCurrentActivity(), R.string.chat_cancel_error);
                } else {
                    Logger.i("PreView", "onMsgSave");
                    ChatExtendBean extendBean = msgBean.getExtendBean();
                    // On a successful recall the stored text is removed, the bean is replaced by
                    // createCancelBean's result, and any removed text is stored again under the
                    // new bean's jid and message id, so it survives the replacement.
                    if (extendBean != null && ChatExtendMessageType.TYPE_CHAT_CANCEL == extendBean.getN_TYPE()) {//撤回成功
                        String backText = XmppTools.getInstance().removeCancelMsg(msgBean.getChatJid(), msgBean.getMessageId());
                        msgBean = XmppTools.getInstance().createCancelBean(msgBean, extendBean);
                        if (!TextUtils.isEmpty(backText)) {//发送前有保存的backText
                            XmppTools.getInstance().addCancelMsg(msgBean.getChatJid(), msgBean.getMessageId(), backText); //可以还原之前保存的，以防万一
                        }
                    }
                    saveMsgEmpDb(msgBean);
                    performSendCallback(msgBean);
                }
            }
            // This runs for every message that passed checkMsg, snap-chat and failed recalls
            // included, and the statistics update gets the bean as replaced above.
            ReceiverActions.sendBroadcast(ReceiverActions.ACTION_CHAT_CANCEL_DIALOG);
            ChatUtils.updateStatis(Collections.singletonList(msgBean));
        }

    }


    // 检查消息回调是否是发送失败。如果是，则查看数据库中的记录，如果是发送成功，则不回调msg发送失败。
    private boolean checkMsg(MessageBean msgBean) {
        if (!TextUtils.isEmpty(msgBean.getMessageId())) {
            MessageBean msgQueryBean = MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(msgBean);
            if (msgQueryBean != null) {
                // Only a new failure report for a row already marked succeeded returns false; an
                // empty message id or a missing row always lets the message through.
                if (Constants.XmppConst.ISSENDFAIL.equals(msgBean.getIsFaild())
                        && Constants.XmppConst.ISSENDSUCCEED.equals(msgQueryBean.getIsFaild())) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 分发所有的发送传递回调
     */
    public void performSendCallback(MessageBean msgBean) {
        final int size = mSendCallBackList.size();
        for (int i = 0; i < size; i++) {
            mSendCallBackList.get(i).sendCallBack(msgBean);
        }
    }

    /***
     * 保存消息与更新会话
     */
    public void saveMsgEmpDb(final MessageBean msgBean) {
        // Both writes run in one Runnable, so the message insert happens before the
        // recent-conversation update for the same chat jid.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                saveMessage2DB(msgBean);
                saveRecentEmp(msgBean.getChatJid());
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(run);
    }

    private void saveMessage2DB(MessageBean msgBean) {
        MySqlFactory.getInstance().getChatManager().insertByMessageBean(msgBean);
    }

    private void saveRecentEmp(String chatJid) {
        MySqlFactory.getInstance().getRecentEmpDbManager().bulkInsertOrUpdate(chatJid);
    }
}
