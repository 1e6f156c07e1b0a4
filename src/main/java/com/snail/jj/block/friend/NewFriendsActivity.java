/*
 * Lists friend operation entries in a list that cannot be pulled, with a search row and an
 * address-list row as headers. onCreate builds the presenter inside initView before the adapter
 * that takes it, registers a broadcast receiver, then asks the presenter to load. The presenter
 * reports back through dataChange, showProgress and dismissProgress, and reads getContext. Each
 * ACTION_UPDATE_FRIENDS_OPERATE broadcast triggers a fresh load, and onDestroy unregisters the
 * receiver.
 */
package com.snail.jj.block.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.friend.adapter.AddFriendsAdapter;
import com.snail.jj.block.friend.friendinterface.AddFriendView;
import com.snail.jj.block.friend.presenter.AddFriendPresenter;
import com.snail.jj.db.organi.test.FriendOperateBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.utils.Constants;

import java.util.List;

/**
 * 新朋友
 * */
public class NewFriendsActivity extends BaseFragmentActivity implements View.OnClickListener
        , AddFriendView{

    //新朋友
    private PullToRefreshListView lv_add_friend;
    //新朋友的list
    private AddFriendsAdapter addFriendsAdapter;
    //新朋友数据加载
    private AddFriendPresenter addFriendPresenter;
    //广播
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        initActionbar();
        initView();
        initReceiver(true);
        addFriendPresenter.loadData();
    }

    private void initView() {
        lv_add_friend = (PullToRefreshListView) findViewById(R.id.lv_add_friend);
        // Created before initListView so the adapter receives a non-null presenter. The receiver
        // and onCreate call the same instance.
        addFriendPresenter = new AddFriendPresenter(this);
        initListView();

    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.new_friends));
    }

    private void initListView() {
        //disabled pull to refresh down.
        lv_add_friend.setMode(PullToRefreshBase.Mode.DISABLED);
        lv_add_friend.setShowIndicator(false);
        lv_add_friend.setRefreshing(false);
        // Headers and footer are added before setAdapter, since ListView on older platform
        // versions rejects header views added afterwards. The false flag makes these rows
        // non-selectable, so taps reach only the click listeners on their inner views.
        lv_add_friend.getRefreshableView().addHeaderView(getHeaderSearchView(), null, false);
        lv_add_friend.getRefreshableView().addHeaderView(getHeaderAddressListView(), null, false);
        View view = View.inflate(this, R.layout.add_friend_footer, null);
        lv_add_friend.getRefreshableView().addFooterView(view, null, false);

        addFriendsAdapter = new AddFriendsAdapter(addFriendPresenter);
        lv_add_friend.getRefreshableView().setAdapter(addFriendsAdapter);
    }

    private View getHeaderSearchView() {
        View view = View.inflate(this, R.layout.add_friend_search_head, null);
        view.findViewById(R.id.add_friend_search).setOnClickListener(this);
        return view;
    }

    //获取通讯录列表的view
    private View getHeaderAddressListView() {
        View view = View.inflate(this, R.layout.header_new_friend_address_list, null);
        view.findViewById(R.id.add_address_header).setOnClickListener(this);
        return view;
    }

    /**
     * 消息广播接收器
     */
    private void initReceiver(boolean isRegister) {
        // Called with true once from onCreate and with false from onDestroy. The null check covers
        // the case where no receiver was built. Each matching broadcast reloads the whole list
        // through the presenter.
        if(isRegister){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    if (intent.getAction().equals(Constants.IntentAction.ACTION_UPDATE_FRIENDS_OPERATE)) {
                        addFriendPresenter.loadData();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.IntentAction.ACTION_UPDATE_FRIENDS_OPERATE);
            registerReceiver(receiver, filter);
        }else{
            //解绑
            if(receiver != null){
                unregisterReceiver(receiver);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        // Picks the target screen from the two header buttons, then starts it with a right-in
        // transition.
        switch (id){
            case R.id.add_address_header:  //通讯录
                intent = new Intent(this, AddressListActivity.class);
                break;
            case R.id.add_friend_search:    //搜索
                intent = new Intent(this, SearchFriendActivity.class);
                break;
        }
        ActivityTrans.startActivityRightIn(this, intent);
    }

    @Override
    public void dataChange(List<FriendOperateBean> adatas) {
        // Replaces the adapter's whole list with what the presenter delivered, both for the first
        // load and for each reload driven by a broadcast.
        addFriendsAdapter.setList(adatas);
    }

    @Override
    public void showProgress() {
        // Toggles the base activity's shared progress dialog on request from the presenter.
        initProgressDialog(true);
    }

    @Override
    public void dismissProgress() {
        initProgressDialog(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        initReceiver(false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showView(FriendsBean friendsBean) {
    }
}
