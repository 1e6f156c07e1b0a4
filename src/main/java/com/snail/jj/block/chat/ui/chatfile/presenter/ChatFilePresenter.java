/*
 * Connects the chat file view to its model: loadData starts a background load of a 20-message
 * page, and the listener posts each finished page to the main looper before it touches the view.
 */
package com.snail.jj.block.chat.ui.chatfile.presenter;

import android.os.Handler;
import android.os.Looper;

import com.snail.jj.block.chat.ui.chatfile.contract.ChatFileContract;
import com.snail.jj.block.chat.ui.chatfile.model.ChatFileLoadListener;
import com.snail.jj.block.chat.ui.chatfile.model.ChatFileModel;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.List;

public class ChatFilePresenter implements ChatFileContract.Presenter {
    private String chatId;
    private ChatFileContract.View view;
    private ChatFileModel model;
    private Handler mainThread = new Handler(Looper.getMainLooper());

    public ChatFilePresenter(ChatFileContract.View view) {
        this.view = view;
        chatId = this.view.getChatId();

        // Must run before the model is built, because the model keeps the listener passed to its
        // constructor; if the order were reversed, the model would receive null and skip every
        // callback.
        initListener();

        model = new ChatFileModel(chatId, 20, loadListener);
    }

    private ChatFileLoadListener loadListener;

    private void initListener() {
        loadListener = new ChatFileLoadListener() {
            @Override
            public void onLoadFinish(final List<MessageBean> msgList) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view is told the refresh has ended before it receives the page.
                        view.completeRefresh();
                        view.dataChange(msgList);
                    }
                });

            }
        };
    }

    @Override
    public void loadData() {
        synchronized (model) {
            model.loadMessage();
        }
    }
}
