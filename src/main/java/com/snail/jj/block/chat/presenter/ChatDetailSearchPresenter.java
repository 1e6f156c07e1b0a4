/*
 * Searches one chat's history for messages whose text contains the typed input. The constructor
 * starts a thread that loads the chat's message list from the database into historyMessages, then
 * sets loadHistoryMessages and notifies waiters on the ChatDetailPresenter class monitor. Each
 * search hands the input to a CustomQueryHandler whose processQuery first waits on that same
 * monitor until loading has finished, then filters the history and returns the matches together
 * with the input. onQueryComplete passes that result on to the view.
 */
package com.snail.jj.block.chat.presenter;

import android.text.TextUtils;

import com.snail.jj.block.chat.ui.IChatDetailSearchView;
import com.snail.jj.block.contacts.ui.base.CustomQueryHandler;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatDetailSearchPresenter {

    private static final String SEARCH_CHAT_CONTENT_KEY = "search_chat_content_key";
    private static final String SEARCH_INPUT_KEY = "search_input_key";
    private static final int SEARCH_CHAT_DETAIL_TOKEN = 1;

    private IChatDetailSearchView mChatDetailSearchView;
    private String mChatJid;

    private List<MessageBean> messageBeans = new ArrayList<>();
    private MessageQueryHandler mMessageQueryHandler = new MessageQueryHandler();
    private List<MessageBean> historyMessages;
    /**
     * Set once, after historyMessages has been filled; queries block until it is true.
     */
    private volatile boolean loadHistoryMessages;

    public ChatDetailSearchPresenter(IChatDetailSearchView chatDetailSearchActivity, String mChatJid) {
        mChatDetailSearchView = chatDetailSearchActivity;
        this.mChatJid = mChatJid;
        initHistoryMessage(mChatJid);
    }

    private void initHistoryMessage(String roomjidOruserid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loader and processQuery both synchronize on ChatDetailPresenter.class, so
                // that class object serves as the shared lock and condition for this handoff.
                synchronized (ChatDetailPresenter.class) {
                    List<MessageBean> mhistoryMessages = MySqlFactory.getInstance().getChatManager().queryMessageListDescByTableName(roomjidOruserid);
                    historyMessages = new ArrayList<>();
                    historyMessages.addAll(mhistoryMessages);

                    loadHistoryMessages = true;
                    ChatDetailPresenter.class.notifyAll();
                }
            }
        }).start();
    }

    /**
     * 按照content查找聊天记录
     *
     * @param input
     */
    public void search(String input) {
        // 取消上一次未完成的查询
        mMessageQueryHandler.cancelOperation(SEARCH_CHAT_DETAIL_TOKEN);
        mMessageQueryHandler.startQuery(SEARCH_CHAT_DETAIL_TOKEN, input);
    }

    private class MessageQueryHandler extends CustomQueryHandler {
        @Override
        protected Object processQuery(int token, String args, Map<String, Object> params) {
            switch (token) {
                case SEARCH_CHAT_DETAIL_TOKEN:
                    synchronized (ChatDetailPresenter.class) {
                        // The flag is re-checked after every wakeup, and waiting is skipped
                        // entirely when loading finished before the first search. An interrupt is
                        // logged and the wait resumes.
                        while (!loadHistoryMessages) {
                            try {
                                ChatDetailPresenter.class.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    HashMap<String, Object> messages = new HashMap<>();
                    List<MessageBean> msgs = new ArrayList<>();
                    for (MessageBean bean : historyMessages) {
                        String content = bean.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            // Matching is a case-sensitive substring test. Messages with empty
                            // content never match, an empty input matches every message that has
                            // content, and matches keep the order of the loaded list.
                            if (content.contains(args)) {
                                msgs.add(bean);
                            }
                        }
                    }
                    messages.put(SEARCH_CHAT_CONTENT_KEY, XmppTools.getInstance().getAllNames(msgs));
                    messages.put(SEARCH_INPUT_KEY, args);
                    return messages;
            }
            return null;
        }

        @Override
        protected void onQueryComplete(int token, Object rst) {
            super.onQueryComplete(token, rst);
            switch (token) {
                case SEARCH_CHAT_DETAIL_TOKEN:
                    updateUI((HashMap<String, Object>) rst);
                    break;
            }
        }
    }

    /**
     * A null result is ignored. The same messageBeans list instance is cleared, refilled and
     * passed to the view on every update, together with the input that produced it.
     */
    private void updateUI(HashMap<String, Object> messages) {
        if (messages == null) {
            return;
        }
        messageBeans.clear();
        List<MessageBean> msg = (List<MessageBean>) messages.get(SEARCH_CHAT_CONTENT_KEY);
        if (msg != null) {
            messageBeans.addAll(msg);
        }
        String input = (String) messages.get(SEARCH_INPUT_KEY);
        mChatDetailSearchView.updateViews(messageBeans, input);
    }

}
