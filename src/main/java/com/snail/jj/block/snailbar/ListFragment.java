/*
 * Shows one forum's thread list, paged through pull-to-refresh, and opens a thread's detail screen
 * when a row is tapped. Data loads lazily: the first time the fragment is visible with its view
 * built, it registers for chat-login callbacks and a data-changed broadcast, then requests page 1.
 * initData stores the page, fetches it through BBSService and either replaces or appends adapter
 * rows. Pull-up asks for the next page while the last response reports more. A chat connection
 * state of 0 or the broadcast triggers a reload. updateData can also work out the forum id from
 * cached category data when none was passed in.
 */
package com.snail.jj.block.snailbar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.http.api.server.BBSService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.block.snailbar.bean.BarListItem;
import com.snail.jj.block.snailbar.bean.BarListMsg;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VersionUtils;
import com.snail.jj.xmpp.XmppBroadcastReceiver;

/**
 * 列表界面
 */
public class ListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2,
        XmppBroadcastReceiver.IConnectionStatusCallback {

    /**
     * Holds the latest response, including an empty one. Pull-up reads its page and hasMore, and
     * updateData treats null as nothing loaded yet.
     */
    private BarListMsg mBarListMsg = null;
    private BarListAdapter mAdapter;
    private PullToRefreshListView mListView;
    private TextView mTvEmpty;
    //登录聊天服务器成功后，更新ui
    final MyHandler myHandler = new MyHandler();
    /**
     * Set by initData before each request. The success callback reads it to choose between
     * replacing and appending.
     */
    private int mCurrentPage = 1;
    //第一次加载数据标识
    private boolean hasLoadData;
    //当前父分类索引
    private int mFatherInde;
    //当前子分类索引
    private int mChildInde;
    /**
     * current child node fid
     */
    private String mChildFid;
    /**
     * selected forum broadcast receiver
     * 选择论坛发生数据变化
     */
    private DataChangedReceiver mDataChangedReceiver;
    /**
     * 防止连点多次跳转详情页
     */
    private boolean mIsClickable = true;

    /**
     * With this constructor the indices stay 0 and mChildFid stays null, so loading depends on
     * updateData resolving the fid.
     */
    public ListFragment() {
    }

    @SuppressLint("ValidFragment")
    public ListFragment(int fatherInde, int childInde, String fid) {
        this.mFatherInde = fatherInde;
        this.mChildInde = childInde;
        this.mChildFid = fid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the fragment at child index 0 loads itself once its view exists; the others wait
        // until setUserVisibleHint(true) is called on them.
        if (mChildInde == 0) {
            //默认加载第一个 fragment 数据
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible and getView guard against calls that arrive before the view is built.
        // hasLoadData makes the listener and receiver registration happen only once.
        if (isVisible() && isVisibleToUser) {
            //ui 已初始化才能加载数据
            if (getView() != null && !hasLoadData) {
                //登录聊天服务器监听
                ChatLoginManager.getInstance().addListener(this);
                initData(1);
                //注册论坛数据变化广播，发生变化时重新加载第一页
                registerReceiver(true);
                hasLoadData = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration done on first load. registerReceiver(false) does nothing if no
        // receiver was ever created.
        ChatLoginManager.getInstance().removeListener(this);
        registerReceiver(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables row taps when the user comes back, for example from the detail screen opened
        // by the last tap.
        mIsClickable = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.view_pager_listview);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mAdapter = new BarListAdapter(getActivity().getApplicationContext());
        // BOTH turns on pull-down (reload page 1) and pull-up (next page).
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setShowIndicator(false);
        mListView.setRefreshing(false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //防止连点多次跳转
                if (!mIsClickable) { return; } else {
                    // The flag stays false until onResume, so a quick second tap before the detail
                    // screen covers this one is ignored.
                    mIsClickable = false;
                }
                BarListItem item = (BarListItem) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(getActivity(), BarDetailActivity.class);
                // Only the thread's tid is passed on; the detail screen loads the rest itself.
                intent.putExtra("key_extra_name", item.tid);
                ActivityTrans.startActivityRightIn(getActivity(), intent);
            }
        });
        mListView.setOnRefreshListener(this);
        return view;
    }

    /**
     * initialize list view data source
     */
    private void initData(final int page) {
        mCurrentPage = page;
        BBSService.getBarList(mChildFid, mCurrentPage,
                VersionUtils.getAppVersionName(), new ResultSubscriber<BarListMsg>(getContext()) {
                    @Override
                    public void onSuccess(final BarListMsg msg) {
                        mBarListMsg = msg;
                        // A non-empty thread list replaces the rows for page 1 and is appended for
                        // later pages.
                        if (mBarListMsg != null &&
                                !mBarListMsg.Variables.forum_threadlist.isEmpty()) {
                            mTvEmpty.setVisibility(View.GONE);
                            //第一页时替换数据，否则追加
                            mAdapter.addItems(mBarListMsg.Variables.forum_threadlist,
                                    mCurrentPage == 1 ? true : false);
                        } else {
                            // With no rows at all the empty text is shown. Otherwise existing rows
                            // stay, and the user is only told this is the last page.
                            if (mAdapter.getCount() == 0) {
                                mTvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                //仅提示没有数据即可
                                if (mBarListMsg != null) {
                                    // Example: a request for page 4 that comes back empty with
                                    // page 4 is stored as page 3, so the next pull-up asks for 4
                                    // again rather than 5.
                                    mBarListMsg.Variables.page--;
                                }
                                ToastUtil.getInstance().showToastBottom(getContext(),
                                        R.string.bar_last_page);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Ends the pull animation once the request has finished.
                        mListView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //刷新
        initData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //加载更多
        if (mBarListMsg != null && mBarListMsg.Variables.hasMore()) {
            // Asks for the page after the stored one. initData copies it to mCurrentPage, so only
            // a page-1 result replaces the list.
            initData(mBarListMsg.Variables.page + 1);
        } else {
            // No response yet or no more pages: no request is made, so the refresh indicator has
            // to be stopped here.
            ToastUtil.getInstance().showToastBottom(getContext(), R.string.bar_last_page);
            mListView.onRefreshComplete();
        }
    }

    /**
     * 注册/注销论坛数据变化广播
     */
    private void registerReceiver(boolean isResister) {
        // Registers against the hosting activity. A later false call unregisters the same
        // instance.
        if (isResister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast_bar_data_changed");
            mDataChangedReceiver = new DataChangedReceiver();
            getActivity().registerReceiver(mDataChangedReceiver, filter);
        } else {
            if (mDataChangedReceiver != null) {
                getActivity().unregisterReceiver(mDataChangedReceiver);
            }
        }
    }

    @Override
    public void connectionStatusChanged(int connectedState, String reason) {
        if (connectedState == 0) {
            // Delays 2000 ms before reloading through MyHandler, the message what 2 going to
            // updateData.
            myHandler.sendEmptyMessageDelayed(2, 2000);
        }
    }

    /**
     * update data
     */
    public void updateData() {
        //尚无数据时重新加载
        if (mBarListMsg == null && ThemeManager.getInstance().isSnailComp()) {
            // Acts only when nothing has been loaded and the ThemeManager check passes, so
            // existing data is not reloaded here.
            if (TextUtils.isEmpty(mChildFid)) {
                //fid 为空时从论坛分类数据中获取
                if (MyApplication.getInstance().getBarPageMsg() == null) {
                    ToastUtil.getInstance().showToastBottom(getContext(), R.string.net_error_notice);
                    return;
                }
                // Looks up the fid by father and child index in the cached category data. Example:
                // indices 1 and 2 take catlist[1].catForumList[2].fid.
                mChildFid = MyApplication.getInstance().getBarPageMsg().Variables
                        .catlist.get(mFatherInde).catForumList.get(mChildInde).fid;
            }
            initData(1);
        }
    }

    /**
     * 登录聊天服务器成功后，更新ui
     */
    class MyHandler extends Handler {

        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message stops the refresh indicator; only what 2 reloads data.
            mListView.onRefreshComplete();
            switch (msg.what) {
                case 2:
                    updateData();
                    break;
            }
        }

    }

    /**
     * 论坛发生数据变化广播接收者
     */
    private class DataChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action reloads page 1, replacing the current rows.
            if ("broadcast_bar_data_changed".equals(intent.getAction())) {
                initData(1);
            }
        }
    }

}
