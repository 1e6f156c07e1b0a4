/*
 * Shows the conversation list as the chat tab, with the unread total and the connection state
 * written into the title. A presenter loads the data and pushes it back through the view-interface
 * methods. A broadcast receiver reacts to unread-count, avatar and disconnect events, and the
 * login manager reports connection changes. onViewCreated creates the presenter before registering
 * the receiver, because the receiver calls into it. onDestroyView removes both registrations and
 * releases the presenter.
 */
package com.snail.jj.block.chat.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.presenter.ChatListPresenter;
import com.snail.jj.block.chat.ui.adapter.ChatListAdapter;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.snail.jj.xmpp.bean.StatisBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页（主界面第一个标签）：会话列表、未读总数、置顶、删除、连接状态
 */
public class ChatListFragment extends Fragment implements IChatListView, XmppBroadcastReceiver.IConnectionStatusCallback {

    private ChatListPresenter mPresenter;
    private ChatListAdapter mAdapter;
    private TextView mTitle;
    private View mEmpty;
    /**
     * Holds the last total from the presenter, so updateTitle can rebuild the title when only the
     * connection state changes.
     */
    private int mTotalUnread;
    /**
     * Read once when the fragment object is built, then updated by connection callbacks and by the
     * disconnect broadcast.
     */
    private int mConnectState = ChatLoginManager.getInstance().getConnectedState();

    public static ChatListFragment newInstance() {
        return new ChatListFragment();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An unread change asks the presenter to recompute the total, which comes back through
            // setTotalUnreadCount.
            if (Constants.IntentAction.ACTION_MESSAGE_COUNT.equals(action)) {
                mPresenter.updateTotalUnreadCount();
            } else if (Constants.IntentAction.ACTION_UPDATE_HEAD_IMAGE.equals(action)) {
                mAdapter.notifyDataSetChanged();
            } else if (ReceiverActions.ACTION_SERVICE_DISCONNECT.equals(action)) {
                // A service disconnect is handled like a connection callback reporting
                // DISCONNECTED.
                mConnectState = Constants.XmppConst.DISCONNECTED;
                updateTitle();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_list_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle = view.findViewById(R.id.title);
        mEmpty = view.findViewById(R.id.empty);
        view.findViewById(R.id.chat_search).setOnClickListener(v ->
                startActivity(new Intent(getContext(), ChatSearchActivity.class)));
        PullToRefreshListView lvChat = view.findViewById(R.id.lv_chat_main);
        // Pull-to-refresh is turned off; the wrapper is used only for its inner ListView.
        lvChat.setMode(PullToRefreshBase.Mode.DISABLED);
        lvChat.setShowIndicator(false);
        ListView listView = lvChat.getRefreshableView();
        mAdapter = new ChatListAdapter(getContext());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // ListView positions include header views, so the header count is subtracted to index
            // the adapter data: with one header, position 3 maps to item 2.
            StatisBean bean = mAdapter.getItem(position - listView.getHeaderViewsCount());
            // The unread count passed to the detail page is never negative.
            startActivity(ChatDetailPresenter.goToChatDetail(bean.getChatJid(), mAdapter.getName(bean),
                    Math.max(0, bean.getChatUnreadMessages())));
        });
        listView.setOnItemLongClickListener((parent, v, position, id) -> {
            showItemMenu(mAdapter.getItem(position - listView.getHeaderViewsCount()));
            return true;
        });

        // The presenter must exist before the receiver is registered below, since every
        // message-count broadcast calls it.
        mPresenter = new ChatListPresenter(this);
        mPresenter.loadMessageList();
        mPresenter.updateTotalUnreadCount();
        ChatLoginManager.getInstance().addListener(this);

        IntentFilter filter = new IntentFilter(Constants.IntentAction.ACTION_MESSAGE_COUNT);
        filter.addAction(Constants.IntentAction.ACTION_UPDATE_HEAD_IMAGE);
        filter.addAction(ReceiverActions.ACTION_SERVICE_DISCONNECT);
        requireContext().registerReceiver(mReceiver, filter);
        // Called after registration so the title shows the state known at setup even if no event
        // arrives.
        updateTitle();
    }

    private void showItemMenu(StatisBean bean) {
        boolean top = bean.getChatTop() == 1;
        // The first entry toggles top, with its label chosen from the current flag; the second
        // entry deletes.
        String[] items = {getString(top ? R.string.chat_list_cancel_top : R.string.chat_list_top), getString(R.string.delete)};
        new AlertDialog.Builder(getContext())
                .setTitle(mAdapter.getName(bean))
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        // A conversation already on top sends "n" to cancel it; any other sends
                        // "y" to set it.
                        mPresenter.modifyChatTop(bean.getChatJid(), top ? "n" : "y");
                    } else {
                        mPresenter.delChatMsg(bean);
                    }
                })
                .show();
    }

    @Override
    public void onDestroyView() {
        ChatLoginManager.getInstance().removeListener(this);
        // Unregistered from the same context it was registered on in onViewCreated.
        requireContext().unregisterReceiver(mReceiver);
        mPresenter.onDestroy();
        mPresenter.removeListener();
        super.onDestroyView();
    }

    private void updateTitle() {
        // The update is skipped while the title view has not been found yet.
        if (mTitle == null) {
            return;
        }
        String title = getString(R.string.main_tab_chat);
        String count = ChatUtils.getUnreadCountStr(mTotalUnread);
        // ChatUtils decides the count text, and an empty string adds no brackets. With a count
        // text of 5 while CONNECTING, the title becomes the tab name, then (5), then the
        // connecting suffix.
        if (!count.isEmpty()) {
            title += "(" + count + ")";
        }
        if (mConnectState == Constants.XmppConst.CONNECTING) {
            title += getString(R.string.chat_list_connecting);
        } else if (mConnectState != Constants.XmppConst.CONNECTED) {
            title += getString(R.string.chat_list_disconnected);
        }
        mTitle.setText(title);
    }

    @Override
    public void connectionStatusChanged(int connectionStatus, String reason) {
        mConnectState = connectionStatus;
        updateTitle();
    }

    @Override
    public void updateUnreadCountInAdapter(String jid, int count) {
        // The bean is changed in place inside the adapter's data and redrawn; nothing is written
        // to the cache here.
        StatisBean bean = mPresenter.getBeanInAdapter(jid);
        if (bean != null) {
            bean.setChatUnreadMessages(count);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyAdapter(List<StatisBean> datas) {
        mAdapter.setData(datas);
        // The empty view shows only when the new list has no rows.
        mEmpty.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyMessageContent(StatisBean entity) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyMsgNoDisturb(StatisBean statisBean) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTotalUnreadCount(int number) {
        mTotalUnread = number;
        updateTitle();
    }

    @Override
    public List<StatisBean> getAdapterDataSet() {
        // Returns a copy, so callers can change it without touching the adapter's own list. It is
        // null before the adapter exists.
        return mAdapter == null ? null : new ArrayList<>(mAdapter.getData());
    }
}
