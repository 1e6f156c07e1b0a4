/*
 * Loads a chat's media messages page by page from the local database, on a new background thread
 * for each call. The lock makes overlapping calls run one after another, so each reads the offset
 * the previous one left.
 */
package com.snail.jj.block.chat.ui.chatfile.model;

import com.snail.jj.block.chat.ui.chatfile.contract.ChatFileContract;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.List;

public class ChatFileModel implements ChatFileContract.Model {
    private String chatId;
    private int count;
    private volatile int startIndex = 0;

    private ChatFileLoadListener listener;
    private final Object loadLock = new Object();

    public ChatFileModel(String chatId, int count, ChatFileLoadListener listener) {
        this.chatId = chatId;
        this.count = count;
        this.listener = listener;
    }

    @Override
    public void loadMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (loadLock) {
                    List<MessageBean> messageBeans = MySqlFactory.getInstance().getChatManager()
                            .queryMediaMessageByIndex(chatId, startIndex, count);
                    // Advancing by the rows actually returned keeps the next page contiguous. An
                    // empty page leaves the offset unchanged, so later calls repeat the same
                    // query.
                    startIndex += messageBeans.size();
                    if (listener != null) {
                        // Runs on the worker thread, so the listener must hand off to the UI
                        // thread itself.
                        listener.onLoadFinish(messageBeans);
                    }
                }
            }
        }).start();
    }
}
