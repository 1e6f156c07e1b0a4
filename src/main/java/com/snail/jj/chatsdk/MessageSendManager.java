/*
 * Keeps one delayed main-thread timeout per outgoing message id. addSendingMsg starts or restarts
 * a 10-second timer, and removeSendingMsg cancels it. When a timer fires, the message's send state
 * is reported to XmppTools. The task map is guarded by a single lock.
 */
package com.snail.jj.chatsdk;

import android.os.Handler;
import android.os.Looper;

import com.snail.jj.xmpp.XmppTools;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>发送消息任务管理</p>
 */
public class MessageSendManager {

    /**
     * Delay in milliseconds (10 s) before a pending message's state is reported.
     */
    static final long TIME_DELAY = 10000;

    private static volatile MessageSendManager instance = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, MessageSendRunnable> msgTask = new HashMap<>();
    private Object lock = new Object();

    public static MessageSendManager getInstance() {
        if (instance == null){
            synchronized (MessageSendManager.class){
                if (instance == null){
                    instance = new MessageSendManager();
                }
            }
        }
        return instance;
    }

    public void addSendingMsg(String messageId){
        synchronized (lock) {
            // Re-adding an id cancels its old timer first, so only the newest one can fire.
            if (msgTask.containsKey(messageId)) {
                handler.removeCallbacks(msgTask.remove(messageId));
            }
            MessageSendRunnable task = new MessageSendRunnable(messageId);
            msgTask.put(messageId, task);
            handler.postDelayed(task, TIME_DELAY);
        }
    }

    public void removeSendingMsg(String messageId){
        synchronized (lock) {
            MessageSendRunnable task = msgTask.remove(messageId);
            if (task == null) {
                return;
            }
            handler.removeCallbacks(task);
        }
    }

    public void clear(){
        msgTask.clear();
    }

    class MessageSendRunnable implements Runnable{
        String messageId;
        public MessageSendRunnable(String messageId){
            this.messageId = messageId;
        }

        @Override
        public void run() {
            // Runs on the main looper after TIME_DELAY unless removeSendingMsg cancelled it first.
            XmppTools.getInstance().messageSendState(messageId, true, false, 0);
        }
    }
}
