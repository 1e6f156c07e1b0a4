/*
 * Shows a paged, pull-to-refresh list of recommended threads and opens a thread's detail screen on
 * tap. The first time the fragment is visible with a view, it starts listening for chat connection
 * changes, loads page 1 and registers a broadcast receiver; onDestroy undoes both registrations.
 * Pull-down, the data-changed broadcast and a connection event with nothing loaded yet all reload
 * page 1, which replaces the list. Pull-up loads the page after the one stored in the last
 * response and appends it. mCurrentPage records the page of the latest request, so the response
 * handler knows whether to replace or append.
 */
package com.snail.jj.block.snailbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.block.snailbar.bean.BarRecommendItem;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VersionUtils;
import com.snail.jj.xmpp.XmppBroadcastReceiver;

//推荐栏
public class RecommendFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2,
        XmppBroadcastReceiver.IConnectionStatusCallback{
    private PullToRefreshListView mListView;
    private RecommendAdapter mAdapter;
    private boolean hasLoadData;
    private TextView mTvEmpty;
    /**
     * Last response that was not null; it stays null until one arrives, which tells updateData
     * that nothing has been loaded yet.
     */
    private BarRecommendItem mBarListMsg = null;
    private int mCurrentPage = 1;
    /**
     * Blocks further taps once one has opened a detail screen, so a fast double tap starts only
     * one; onResume re-enables tapping.
     */
    private boolean mIsClickable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // One-time setup guarded by hasLoadData; a non-null getView() means onCreateView has built
        // the list that the load will fill.
        if(isVisible() && isVisibleToUser && getView() != null && !hasLoadData) {
            ChatLoginManager.getInstance().addListener(this);
            initData(1);
            registerReceiver(true);
            hasLoadData = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Routes the first load through the same guarded path, so repeated visibility hints never
        // reload.
        setUserVisibleHint(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatLoginManager.getInstance().removeListener(this);
        // Unregisters only if a receiver exists, and one is created only on the first load.
        registerReceiver(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsClickable = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.view_pager_listview);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);

        mAdapter = new RecommendAdapter(getActivity().getApplicationContext());
        // BOTH enables pull-down refresh and pull-up paging through the two listener callbacks
        // below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setShowIndicator(false);
        mListView.setRefreshing(false);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!mIsClickable){
                    return;
                }

                mIsClickable = false;
                BarRecommendItem.MainBean msg = (BarRecommendItem.MainBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), BarDetailActivity.class);
                // Only the thread id is passed to the detail screen, under key_extra_name.
                intent.putExtra("key_extra_name", msg.tid);
                ActivityTrans.startActivityRightIn(getActivity(),intent);
            }
        });
        mListView.setOnRefreshListener(this);
        return view;
    }

    private void initData(final int page){
        // Set before the request so onSuccess can tell a first page from a later one.
        mCurrentPage = page;
        BBSService.getRecommendList(page, VersionUtils.getAppVersionName(), new ResultSubscriber<BarRecommendItem>(getContext()){
            @Override
            public void onSuccess(BarRecommendItem msg) {
                // A null response changes nothing, and onCompleted still ends the refresh.
                if(msg != null){
                    mBarListMsg = msg;
                    if(mBarListMsg == null || mBarListMsg.recommendlist == null || mBarListMsg.recommendlist.isEmpty()){
                        // An empty page shows the empty text only when nothing is listed yet;
                        // otherwise it means paging has run past the end.
                        if(mAdapter.getCount() == 0){
                            mTvEmpty.setVisibility(View.VISIBLE);
                        }else{
                            // Steps the stored page back so the next pull-up asks for the same
                            // page again: a stored page of 3 becomes 2, and the next request is
                            // again for 3.
                            mBarListMsg.page = mBarListMsg.page -1;
                            ToastUtil.getInstance().showToastBottom(getContext(),R.string.bar_last_page);
                        }
                    }else {
                        mTvEmpty.setVisibility(View.GONE);
                        // Page 1 replaces the list; later pages are appended.
                        mAdapter.addItems(mBarListMsg.recommendlist, mCurrentPage == 1);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Ends the pull animation once the request completes.
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        initData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // No request is made on this path, so the refresh animation has to be ended here; no
        // onCompleted follows to end it.
        if(mBarListMsg == null || !mBarListMsg.hasMore()){
            ToastUtil.getInstance().showToastBottom(getContext(),R.string.bar_last_page);
            mListView.onRefreshComplete();
            return;
        }
        // Asks for the page after the stored one, for example 2 becomes a request for 3.
        int page = mBarListMsg.page + 1;
        initData(page);
    }

    @Override
    public void connectionStatusChanged(int connectedState, String reason) {
        // State 0 leads to a load only through the checks in updateData.
        if (connectedState == 0) {
            updateData();
        }
    }

    private DataChangedReceiver mDataChangedReceiver;
    /**
     * Passing true registers a new receiver for broadcast_bar_data_changed on the host activity;
     * passing false unregisters the stored receiver, if there is one.
     */
    private void registerReceiver(boolean isRegister){
        if(isRegister){
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast_bar_data_changed");
            mDataChangedReceiver = new DataChangedReceiver();
            getActivity().registerReceiver(mDataChangedReceiver,filter);
        }else{
            if(mDataChangedReceiver != null){
                getActivity().unregisterReceiver(mDataChangedReceiver);
            }
        }
    }

    private class DataChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A matching broadcast reloads page 1, which replaces the current list.
            if ("broadcast_bar_data_changed".equals(action)) {
                initData(1);
            }
        }
    }

    private void updateData() {
        // Loads only when no response has been stored yet, and then only if the theme manager's
        // isSnailComp check passes.
        if (mBarListMsg != null) {
            return;
        }
        if(ThemeManager.getInstance().isSnailComp()){
            initData(1);
        }
    }
}
