/*
 * Singleton that hands received batches to a worker and keeps state shared between batches.
 * receiveMessage posts to a main-looper handler, which submits one MessageReceiverTask per batch
 * through ThreadPoolManager. Burn-after-reading ids queued by addSnapMsgId are consumed by
 * operateSnapList. Meeting invites and per-room event lists collected through addInvite and
 * addChatMap are handled by checkSendVc, which doVcChat schedules after offline batches. Canceled
 * room keys from addRoomKey are applied by operateReservationMeeting.
 */
package com.snail.jj.chatsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean.ChatExtendMessageType;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.comparator.ChatExtComparator;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.Constants;
import com.snail.jj.xmpp.XmppChatManagerListener;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
import com.tortetro.jjchatsdk.TOffMsgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接收消息管理者
 */

public class MessageReceiverManager {
    /**
     * The volatile field with a second null check inside the class lock makes concurrent first
     * calls create only one instance.
     */
    private volatile static MessageReceiverManager singleton = null;
    private MessageReceiverManager() {
    }

    public static MessageReceiverManager getInstance() {
        if (singleton == null) {
            synchronized (MessageReceiverManager.class) {
                if (singleton == null) {
                    singleton = new MessageReceiverManager();
                }
            }
        }

        return singleton;
    }

    /**
     * Guards the snap-id queue, the invite list and the room map in the add and get methods and in
     * the no-invite branch of checkSendVc.
     */
    private Object mLock = new Object();


    /**
     * 接收消息的业务处理
     * @param mShowMsgs
     */
    public void receiveMessage(final TOffMsgItem[] mShowMsgs){

        // Each batch passes through the main-thread handler before it is submitted, so tasks are
        // submitted in the order the batches were posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ThreadPoolManager.getInstance().executeSingle(new MessageReceiverTask(mShowMsgs));
            }
        });

    }

    /**
     * snapChatMsgIds holds recall-style deletes for messages not stored yet; canceledRoomKey holds
     * room keys until operateReservationMeeting runs.
     */
    private List<String> snapChatMsgIds = new ArrayList<>();
    private List<String> canceledRoomKey = new ArrayList<>();

    /**
     * 记录本地尚未存在的阅后即焚消息标识，待该消息入库前过滤掉
     */
    public void addSnapMsgId(String messageId) {
        synchronized (mLock) {
            snapChatMsgIds.add(messageId);
        }
    }

    /**
     * 消息请求处理，一旦请求删除已经存在的消息，不处理该消息
     *
     * @param messageBeanList
     * @return
     */
    public List<MessageBean> operateSnapList(List<MessageBean> messageBeanList) {
        List<MessageBean> resultList = new ArrayList<>();
        // Each queued id filters out only one message, because a match removes the id; the break
        // follows the removal so the loop does not continue over the changed list. For example,
        // queue ["a"] with messages [a, b, a] returns [b, a] and empties the queue.
        for (MessageBean message : messageBeanList) {
            boolean hasDelete = false;
            for (String msgId : snapChatMsgIds) {
                if (message.getMessageId().equals(msgId)) {
                    hasDelete = true;
                    snapChatMsgIds.remove(msgId);
                    break;
                }
            }
            if (!hasDelete) {
                resultList.add(message);
            }
        }
        return resultList;
    }

    /**
     * Invite beans wait here, and room keys map to that room's meeting events, until checkSendVc
     * clears both.
     */
    private ArrayList<ChatExtendBean> mInviteList = new ArrayList<>();
    private Map<String, ArrayList<ChatExtendBean>> mVcChatMap = new HashMap<>();

    public void addInvite(ChatExtendBean chatExtendBean) {
        synchronized (mLock) {
            mInviteList.add(chatExtendBean);
        }
    }

    public void addChatMap(String vcKey, ArrayList<ChatExtendBean> chatList) {
        synchronized (mLock) {
            mVcChatMap.put(vcKey, chatList);
        }
    }

    public ArrayList<ChatExtendBean> getChatMap(String vcKey) {
        synchronized (mLock) {
            return mVcChatMap.get(vcKey);
        }
    }
    private ChatExtComparator mChatExtComparator = new ChatExtComparator();

    public void doVcChat(boolean isOnlineMsg) {
        // Only offline batches schedule a check. Pending message 1 is removed before re-posting,
        // so calls at 0 s and 2 s give a single check at 5 s.
        if (!isOnlineMsg) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 3000L);
        }
    }
    private MainThreadHandler mHandler = new MainThreadHandler();

    /**
     * 重新排序后准备语音电话邀请
     */
    private void checkSendVc() {
        // With invites pending, the work runs on the thread pool; otherwise every event of every
        // room is sorted and broadcast as ACTION_VC_INVITE on the main thread under the lock.
        if (!mInviteList.isEmpty()) {
            Runnable vcRunnable = new Runnable() {
                @Override
                public void run() {
                    Collections.sort(mInviteList, mChatExtComparator);
                    for (final ChatExtendBean allInOneBean : mInviteList) {
                        ArrayList<ChatExtendBean> chatList = mVcChatMap.get(allInOneBean.getVoiceRoomKey());
                        if (chatList == null || chatList.isEmpty()) {
                            continue;
                        }
                        ChatExtendBean createVcBean = null;
                        boolean hasDestroyType = false;
                        String curRoomKey = null;
                        // A "destroy" event stops the scan and suppresses the room; the first
                        // "invite" becomes the candidate unless a later "changeRoom" or other
                        // non-empty type replaces it; empty types are skipped. For example,
                        // [invite A, changeRoom B] picks B, while [invite A, destroy] picks
                        // nothing. curRoomKey ends as the key of the last event scanned.
                        for (ChatExtendBean chatExtendBean : chatList) {
                            curRoomKey = chatExtendBean.getVoiceRoomKey();
                            String type = chatExtendBean.getVoiceMeetingType();
                            if (TextUtils.isEmpty(type)) {
                                continue;
                            }
                            switch (type) {
                                //如果已经有挂断类型的类型，说明已经结束语音电话，则直接退出循环即可
                                case "destroy":
                                    hasDestroyType = true;
                                    break;
                                case "invite":
                                    if (createVcBean == null) {
                                        createVcBean = chatExtendBean;
                                    }
                                    break;
                                case "changeRoom":
                                default:
                                    createVcBean = chatExtendBean;
                                    break;
                            }
                            if (hasDestroyType) {
                                break;
                            }
                        }
                        if (!hasDestroyType && (createVcBean != null)) {
                            // The candidate is copied to a final local so that the asynchronous
                            // room query callback keeps its own reference after the lists below
                            // are cleared.
                            final ChatExtendBean extendBean = createVcBean;
                            // If the room still exists, the bean is broadcast as an "invite".
                            // Otherwise a meeting message is inserted: a video one when N_TYPE
                            // is 10 and a voice one otherwise.
                            ChatClientManager.getInstance().queryRoom(curRoomKey, new ChatClientManager.VoiceRoomQueryListener() {
                                @Override
                                public void onRoomQueryListener(boolean meetExist) {
                                    if (meetExist) {
                                        extendBean.setVoiceMeetingType("invite");
                                        ReceiverActions.sendBroadcast(ReceiverActions.ACTION_VC_INVITE, extendBean);
                                    } else {
                                        //插入一条会议过期的消息
                                        if (extendBean.getN_TYPE() == ChatExtendMessageType.TYPE_VIDEO) {
                                            MessageReceiverManager.this.createVideoMeetingBeanReceive(extendBean.getChatRoomId(),
                                                    MyApplication.getInstance().getString(R.string.chat_meeting_create_video), extendBean.getInviterJid(), extendBean.getVoiceRoomKey(), extendBean.getTime());
                                        } else {
                                            MessageReceiverManager.this.createMeetingBeanReceive(extendBean.getChatRoomId(),
                                                    MyApplication.getInstance().getString(R.string.chat_meeting_create), extendBean.getInviterJid(), extendBean.getVoiceRoomKey(), extendBean.getTime());
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Both collections are cleared after every invite has been walked, so the next
                    // scheduled check starts empty.
                    mInviteList.clear();
                    mVcChatMap.clear();
                }
            };
            ThreadPoolManager.getInstance().executeSingle(vcRunnable);
        } else {
            synchronized (mLock) {
                if (!mVcChatMap.isEmpty()) {
                    for (ArrayList<ChatExtendBean> chatList : mVcChatMap.values()) {
                        Collections.sort(chatList, mChatExtComparator);
                        for (ChatExtendBean chatExtendBean : chatList) {
                            ReceiverActions.sendBroadcast(ReceiverActions.ACTION_VC_INVITE, chatExtendBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Bound to the main looper; message code 1 runs checkSendVc on the singleton.
     */
    private static class MainThreadHandler extends Handler {
        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    MessageReceiverManager.getInstance().checkSendVc();
                    break;
            }
        }
    }

    /**
     * 创建视频会议插入本地数据库
     *
     * @param friend
     * @param message
     * @param senderJid
     * @param vcKey
     */
    private void createVideoMeetingBeanReceive(String friend, String message, String senderJid, String vcKey, String time) {
        // The video meeting message gets the inviter as sender and the original time as date. It
        // is dispatched as a received message, and the chat's unread count is then updated.
        MessageBean messageBean = XmppTools.getInstance().getVideoMeetingMsg(friend, message, Constants.XmppConst.ISSENDSUCCEED, vcKey);
        messageBean.setSendJid(senderJid);
        messageBean.setDate(time);
        XmppChatManagerListener.getInstance().dispatchReceiveMessage(messageBean);
        MessageListStatisCache.getInstance().updateUnReadMessageCount(messageBean.getChatJid(), true);
    }

    /**
     * 创建语音会议插入本地数据库
     *
     * @param friend
     * @param message
     * @param senderJid
     * @param vcKey
     */
    private void createMeetingBeanReceive(String friend, String message, String senderJid, String vcKey, String time) {
        // Same steps as the video variant, but it builds the message with getMeetingMsg.
        MessageBean messageBean = XmppTools.getInstance().getMeetingMsg(friend, message, Constants.XmppConst.ISSENDSUCCEED, vcKey);
        messageBean.setSendJid(senderJid);
        messageBean.setDate(time);
        XmppChatManagerListener.getInstance().dispatchReceiveMessage(messageBean);
        MessageListStatisCache.getInstance().updateUnReadMessageCount(messageBean.getChatJid(), true);
    }


    public void addRoomKey(String roomKey) {
        // Keys collect until operateReservationMeeting runs; this list is not guarded by mLock.
        canceledRoomKey.add(roomKey);
    }

    public void operateReservationMeeting() {
        // Each collected key updates its reservation messages once, and the list is cleared
        // afterwards, so a second call with no new keys does nothing.
        for (String key : canceledRoomKey) {
            MySqlFactory.getInstance().getChatManager().updateReservationMsg("s_f84d705ae09f475d9343623e350fef42", key);
        }
        canceledRoomKey.clear();
    }

}
