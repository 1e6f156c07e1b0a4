/*
 * Deletes burn-after-reading messages once a day has passed since they were read. A single lazily
 * created instance owns a HandlerThread, and start posts SnapRunnable, which scans the snap table
 * and then reposts itself every ten minutes. cancel stops the chain and quits the looper, and
 * destroy drops the instance so the next getInstance builds a new thread.
 */
package com.snail.jj.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.bean.SnapChatBean;

import java.util.ArrayList;
import java.util.List;

public class SnapChatWorker {
    public static final String TAG = SnapChatWorker.class.getSimpleName();

    /**
     * 24 hours in milliseconds: 86,400,000.
     */
    public static final long DURING_TIME = 1000L * 60 * 60 * 24;

    private static SnapChatWorker instance;

    private Handler handler;
    private Looper looper;

    /**
     * Ten minutes between scans: 600,000 ms.
     */
    private static final long INTERVAL_MILLIS = 1000L * 60 * 10;

    private SnapRunnable snapRunnable;

    private SnapChatWorker() {
        HandlerThread handlerThread = new HandlerThread("SnapChatWorker");
        handlerThread.start();

        looper = handlerThread.getLooper();
        handler = new Handler(looper);

        snapRunnable = new SnapRunnable(handler);

    }

    public static SnapChatWorker getInstance() {
        if (instance == null) {
            synchronized (SnapChatWorker.class) {
                if (instance == null) {
                    instance = new SnapChatWorker();
                }
            }
        }
        return instance;
    }

    public void start() {
        // Each call posts another copy, so calling start twice runs two chains of scans;
        // removeCallbacks in cancel clears all of them.
        handler.post(snapRunnable);
    }

    public void cancel() {
        handler.removeCallbacks(snapRunnable);
        // After quit, this handler accepts no more work, so start on this instance does nothing;
        // call destroy and then getInstance to get a working one.
        looper.quit();
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * 检测已读阅后即焚消息
     */
    private void checkSnapMsg() {
        List<SnapChatBean> messageList = MySqlFactory.getInstance().getSnapChatManager().queryAllMessage();
        List<SnapChatBean> deleteSnapList = new ArrayList<>();
        long current = System.currentTimeMillis();
        for (SnapChatBean snapChatBean : messageList) {
            String readTime = snapChatBean.getReadTime();
            // readTime is epoch milliseconds as text, and an empty value is skipped. A message
            // read at 1,000 and scanned at 86,401,000 has a gap of exactly DURING_TIME, so it is
            // deleted.
            if (!TextUtils.isEmpty(readTime) && current - Long.parseLong(readTime) >= DURING_TIME) {
                deleteSnapList.add(snapChatBean);
            }
        }

        Logger.i(TAG, "snap message size = " + deleteSnapList.size());
        deleteSnapMessage(deleteSnapList);
    }


    private void deleteSnapMessage(List<SnapChatBean> deleteSnapList) {
        if (deleteSnapList.isEmpty()) return;
        for (SnapChatBean snapChatBean : deleteSnapList) {
            String chatId = snapChatBean.getChatId();
            String messageId = snapChatBean.getMessageId();
            // Each message is removed from the snap table, then the file path cache, then the chat
            // table.
            MySqlFactory.getInstance().getSnapChatManager().delete(chatId, messageId);
            FilePathMsgCache.getIntance().deleteByMessageId(snapChatBean.getMessageId());

            MySqlFactory.getInstance().getChatManager().deleteRowByMessageID(chatId, messageId, 1);
        }
    }

    private final class SnapRunnable implements Runnable {

        private Handler handler;

        public SnapRunnable(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            checkSnapMsg();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    }
}
