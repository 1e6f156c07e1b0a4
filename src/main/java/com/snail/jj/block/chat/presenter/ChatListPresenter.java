/*
 * Keeps the conversation list of an IChatListView in step with MessageListStatisCache and with
 * upload tasks on HttpConnTaskManager. loadMessageList reads and sorts the cached list on an IO
 * thread and passes it to the view on the main thread. After that, the cache pushes single or
 * batched changes through the two onResult methods. These rebuild a copy of the adapter list under
 * a shared lock, re-sort it and refresh the total unread count. Upload callbacks set the
 * latest-message type of the matching conversation to 1 while progress arrives, 0 on success and 2
 * on failure, and write it back to the cache.
 */
package com.snail.jj.block.chat.presenter;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.ui.IChatListView;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.http.HttpCallback;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestUpload;
import com.snail.jj.net.http.bean.result.ResultBase;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.ChatMessageComparator;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.StatisBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChatListPresenter implements HttpCallback, MessageListStatisCache.OnPerformStateListener {
    private static final String TAG = ChatListPresenter.class.getSimpleName();
    private IChatListView mChatListView;
    /**
     * Lock shared by both onResult methods, so a single update and a batched update cannot
     * interleave while each rebuilds the list from the adapter.
     */
    private Object block = new Object();

    public ChatListPresenter(IChatListView view) {
        mChatListView = view;
        // removeListener undoes both registrations; onDestroy undoes only the HTTP one.
        HttpConnTaskManager.getInstance().addHttpCallback(this);
        MessageListStatisCache.getInstance().addRefreshListener(this);
    }

    public void loadMessageList() {
        // The empty string only seeds the chain, so that the cache read and the sort run on the IO
        // scheduler.
        Observable.just("").map(new Func1<String, List<StatisBean>>() {
            @Override
            public List<StatisBean> call(String s) {
               List<StatisBean> statisBeanList = MessageListStatisCache.getInstance().getStatisBeanList();
                sortList(statisBeanList);
                return statisBeanList;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<StatisBean>>() {
                    @Override
                    public void call(List<StatisBean> list) {
                        // A null list from the cache leaves the adapter unchanged.
                        if (list != null) {
                            mChatListView.notifyAdapter(list);
                            Log.i("ChatListFragment", "--------------load message complete");
                        }
                    }
                });
    }

    private void sortList(List<StatisBean> list) {
        // Null or empty lists are left as they are; any other list is sorted in place by
        // ChatMessageComparator.
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new ChatMessageComparator());
        }
    }


    /**
     * Marks every message of the chat as read through the chat manager, on the calling thread. A
     * null or empty JID does nothing.
     */
    public void updataUnreadCountInMainThread(String chatJid) {
        if (!TextUtils.isEmpty(chatJid)) {
            MySqlFactory.getInstance().getChatManager().updateIsReadRowByChatJid(chatJid, true);
        }
    }

    /**
     * Scans the adapter's list for the first conversation with this JID. It returns -1 when the
     * list is null or has no match. Example: JIDs a, b, c and the key b give 1.
     */
    public int getIndexInAdapter(String chatJid) {
        int result = -1;
        List<StatisBean> adapterList = mChatListView.getAdapterDataSet();
        if (adapterList == null) return result;
        int size = adapterList.size();
        for (int i = 0; i < size; i++) {
            StatisBean bean = adapterList.get(i);
            if (bean.getChatJid().equals(chatJid)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Same scan as getIndexInAdapter, but it returns the matching bean itself, or null when the
     * list is null or nothing matches.
     */
    public StatisBean getBeanInAdapter(String chatJid) {
        StatisBean bean = null;
        List<StatisBean> adapterList = mChatListView.getAdapterDataSet();
        if (adapterList == null) return bean;
        for (StatisBean beanTemp : adapterList) {
            if (beanTemp.getChatJid().equals(chatJid)) {
                bean = beanTemp;
                break;
            }
        }
        return bean;
    }

    public void updateTotalUnreadCount() {

        // Counts unread messages on an IO thread and passes the total to the view on the main
        // thread.
        Observable.just("").map(s -> {
            return MessageListStatisCache.getInstance().getAllUnReadCount();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {

                    mChatListView.setTotalUnreadCount(integer);

                });
    }

    public void onDestroy() {
        HttpConnTaskManager.getInstance().removeCallback(this);
    }

    @Override
    public void complete(HttpEntity entity) {
        Log.i(TAG, "----------complete---");
        ResultBase result = entity.getResult();
        // Only upload requests change list state here; downloads and other requests are ignored.
        if (!(entity.getRequest() instanceof RequestUpload)) {
            return;
        }
        String baseKey = result.getBaseKey();
        // Base key part 0 is the chat JID and part 1 is the message id. Upload requests are
        // expected to build their key the same way.
        String chatJid = ChatUtils.getJidMsgId(baseKey, 0);
        String msgId = ChatUtils.getJidMsgId(baseKey, 1);
        StatisBean statisBean = getBeanInAdapter(chatJid);
        // Only the conversation's latest message drives its list state. Results for older
        // messages, or for chats not in the adapter, are ignored.
        if (statisBean == null || !statisBean.getChatMessageId().equals(msgId)) {
            return;
        }
        // Success needs both the HTTP status and the result state. If either fails, the entry gets
        // type 2.
        if (entity.getResult().isHttpSuccessed()&&entity.getResult().isStateSuccessed()) {
            statisBean.setChatLastestMessageType(0);
        } else {
            statisBean.setChatLastestMessageType(2);
        }
        MessageListStatisCache.getInstance().updateStatisBean(statisBean);
    }

    @Override
    public void progress(int progress, HttpEntity entity) {
        Log.i(TAG, "----------progress---");
        ResultBase result = entity.getResult();
        if (!(entity.getRequest() instanceof RequestUpload)) {
            return;
        }
        String baseKey = result.getBaseKey();
        String chatJid = ChatUtils.getJidMsgId(baseKey, 0);
        String msgId = ChatUtils.getJidMsgId(baseKey, 1);

        StatisBean statisBean = getBeanInAdapter(chatJid);

        if (statisBean == null || !statisBean.getChatMessageId().equals(msgId)) {
            return;
        }
        // Repeated ticks are skipped, so the cache is written once per upload rather than on every
        // progress report.
        if (statisBean.getChatLastestMessageType() == 1) {
            return;
        }
        statisBean.setChatLastestMessageType(1);
        MessageListStatisCache.getInstance().updateStatisBean(statisBean);
    }

    @Override
    public void cancel(HttpEntity entity) {

    }

    public void delChatMsg(StatisBean msgBean) {

        // Restyles and relabels the stock yes/no dialog. Deletion runs only from the right-hand
        // button.
        Dialog dialog = DialogManager.getInstance().createYesNoDialog(mChatListView.getContext(), mChatListView.getContext().getString(R.string.chat_list_msg_del));
        TextView left_dialog = (TextView) dialog.findViewById(R.id.update_cancle);
        TextView right_dialog = (TextView) dialog.findViewById(R.id.update_ensure);
        left_dialog.setTextColor(mChatListView.getContext().getResources().getColor(R.color.theme_blue_1));
        right_dialog.setTextColor(mChatListView.getContext().getResources().getColor(R.color.theme_blue_1));
        left_dialog.setText(R.string.cancle);
        right_dialog.setText(R.string.delete);
        left_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        right_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(msgBean);
                // The adapter list is updated first, then the cache drops its latest-message entry
                // for the chat.
                MessageListStatisCache.getInstance().deleteLatestMessage(msgBean.getChatJid());
                dialog.dismiss();
                ToastUtil.getInstance().showToastBottom(mChatListView.getContext(), R.string.delete_success);
            }
        });
        dialog.show();
    }

    private void deleteMessage(StatisBean bean) {
        // Works on a copy, so the adapter's own list is not changed before notifyAdapter receives
        // the new one. remove matches the bean by equals.
        List<StatisBean> list = new ArrayList<>(mChatListView.getAdapterDataSet());
        list.remove(bean);
        mChatListView.notifyAdapter(list);
        updateTotalUnreadCount();
        deleteItem(bean.getChatJid());
        // Also deletes the chat's file-message records, alongside the history drop queued in
        // deleteItem.
        MySqlFactory.getInstance().getChatFilesManager().delFileMsg(bean.getChatJid(), true);
    }

    private void deleteItem(String jid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 删除聊天记录表
                MySqlFactory.getInstance().getChatManager().dropMessageHistoryByChatJid(jid);
            }
        };
        // Hands the history drop to doWriteAheadDb instead of running it inline.
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public void modifyChatTop(final String chatId, final String status) {
        // status is y to pin and n to unpin, as the branches below read it.
        JJService.modifyChatTop(chatId, status, new ResultSubscriber<BaseResultBean>(mChatListView.getContext()) {
            @Override
            public void onSuccess(BaseResultBean baseResultBean) {

                if (baseResultBean != null) {
                    if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())) {

                        // Both the toast text and the chat-top message type depend on status. n
                        // gives deleteTop; any other value gives addTop.
                        int ret = "n".equals(status) ? R.string.cancle_stick_fail : R.string.stick_fail;
                        String msgType = "n".equals(status) ? "deleteTop" : "addTop";
                        XmppTools.getInstance().sendChatTopMsg(chatId, msgType);
                        ToastUtil.getInstance().showToastBottom(mChatListView.getContext(), MyApplication.getInstance().getString(ret));

                        // Local pin state changes only after the server returns RESULT_OK. The
                        // value is true only for exactly y.
                        changeStick(chatId, status.equals("y"));
                    } else {
                        ToastUtil.getInstance().showToastBottom(mChatListView.getContext(), baseResultBean.getCodeInfo());
                    }
                } else {
                    // A null response body shows the same generic message as a network error.
                    ToastUtil.getInstance().showToastBottom(mChatListView.getContext(),
                            MyApplication.getInstance().getString(R.string.login_fail));
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(mChatListView.getContext(),
                        MyApplication.getInstance().getString(R.string.login_fail));
            }
        });

    }

    private void changeStick(String chatId, boolean value) {
        MessageListStatisCache.getInstance().updateTop(chatId, value);
    }


    @Override
    public void onResult(StatisBean bean) {
        Log.i(TAG, "-------------------onResult---1--"+bean.toString());
        synchronized (block) {
            List<StatisBean> list = mChatListView.getAdapterDataSet();
            if (list == null) return;
            List<StatisBean> lkList = new ArrayList<>();
            String chatJid = bean.getChatJid();
            lkList.addAll(list);
            // lkList copies the adapter list in the same order, so this index removes the same
            // conversation.
            int i = getIndexInAdapter(chatJid);
            if (i >= 0) {
                lkList.remove(i);
            }
            // A bean with an empty latest time only removes its conversation and is never
            // re-added. Example: list A, B, C and an updated B with a time gives A, C, B before
            // sorting.
            if (!TextUtils.isEmpty(bean.getChatLastestTime())) {
                lkList.add(bean);
                sortList(lkList);
            }

            mChatListView.notifyAdapter(lkList);
            updateTotalUnreadCount();
        }
    }

    @Override
    public void onResult(List<StatisBean> list) {
        Log.i(TAG, "-------------------onResult---2--"+list.toString());
        synchronized (block) {
            List<StatisBean> oldList = mChatListView.getAdapterDataSet();
            if (oldList == null) return;
            List<StatisBean> lkList = new ArrayList<>();
            lkList.addAll(oldList);
            // Each incoming bean replaces at most one entry with the same JID. Objects.equals
            // handles null JIDs, and the break right after remove stops iterating a list that has
            // just been changed.
            for (StatisBean statisBean : list) {
                String chatJid = statisBean.getChatJid();
                for (StatisBean oldStatisBean : lkList) {
                    if (Objects.equals(oldStatisBean.getChatJid(), chatJid)) {
                        lkList.remove(oldStatisBean);
                        break;
                    }
                }
                if (!TextUtils.isEmpty(statisBean.getChatLastestTime())) {
                    lkList.add(statisBean);
                }
            }
            // The merged list is sorted once, after all incoming beans have been applied.
            sortList(lkList);
            mChatListView.notifyAdapter(lkList);
            updateTotalUnreadCount();
        }
    }

    /**
     * Unlike onDestroy, this also detaches from the cache, so list updates stop reaching the view.
     */
    public void removeListener() {
        HttpConnTaskManager.getInstance().removeCallback(this);
        MessageListStatisCache.getInstance().removeRefreshListener(this);
    }
}
