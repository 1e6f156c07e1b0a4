package com.snail.jj.block.contacts.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.ui.FriendSearchActivity;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.friend.NewFriendsActivity;
import com.snail.jj.db.cache.FriOperateCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.pinyinsort.PinyinComparator;
import com.snail.jj.widget.pinyinsort.SideBar;
import com.snail.jj.widget.pinyinsort.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 通讯录的好友列表
 */
public class MyFriendsActivity extends ActivityBase {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private PinyinComparator pinyinComparator;
    private TextView mFooter;
    private TextView tv_message_count;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        initActionBar();
        initViews();
        initData();
        initReceiver(true);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarTitle(getString(R.string.contact_friends));
    }

    @Override
    public void onBackPressed() {
        ActivityTrans.finishActivityRightOut(this);
        super.onBackPressed();
    }

    private void initViews() {
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        View footer = LayoutInflater.from(this).inflate(R.layout.friends_footer, null);
        mFooter = (TextView) (footer.findViewById(R.id.v_footer));
        sortListView.addFooterView(footer, null, false);
        sortListView.addHeaderView(getSearchHeaderView(), null, false);
        sortListView.addHeaderView(getNewFriendHeaderView(), null, false);
        adapter = new SortAdapter(this, WindowUtils.getWindowWidth(this));
        sortListView.setAdapter(adapter);
    }

    private void initData() {
        ArrayList<EmpFriBean> data = FriendCache.getInstance().getMyFriList();
        data = filledData(data);
        Collections.sort(data, pinyinComparator);
        adapter.updateListView(data, "");
        mFooter.setText(getString(R.string.contact_friends_footer, data.size()));
    }

    /**
     * 添加一个条目用于搜索
     */
    public View getSearchHeaderView() {
        View view = View.inflate(this, R.layout.contact_search_head, null);
        TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        tv_hint.setText(R.string.friend_search_contact_input_hint);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyFriendsActivity.this, FriendSearchActivity.class);
                ActivityTrans.startActivityRightIn(MyFriendsActivity.this, intent);
            }
        });
        return view;
    }

    /**
     * 添加一个条目用于显示好友操作的数量
     */
    public View getNewFriendHeaderView() {
        View view = View.inflate(this, R.layout.header_new_friend_layout, null);
        tv_message_count = (TextView) view.findViewById(R.id.tv_message_count);
        int unreadCount = FriOperateCache.getInstance().getUnreadCount();
        if (unreadCount > 0) {
            tv_message_count.setText(String.valueOf(unreadCount));
            tv_message_count.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyFriendsActivity.this, NewFriendsActivity.class);
                ActivityTrans.startActivityRightIn(MyFriendsActivity.this, intent);
            }
        });
        return view;
    }

    /**
     * 为ListView填充数据
     */
    private ArrayList<EmpFriBean> filledData(ArrayList<EmpFriBean> data) {
        for (EmpFriBean empFriendBean : data) {

            // 汉字转换成拼音
            String pinyin = PinyinUtil.getPinYin(empFriendBean.getOthersName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                empFriendBean.setSortLetters(sortString.toUpperCase());
            } else {
                empFriendBean.setSortLetters("#");
            }
        }
        return data;
    }

    /**
     * 动态注册广播接收者
     *
     * @param register true 注册，false 注销
     */
    private void initReceiver(boolean register) {
        if (register) {
            receiver = new MyBroadCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.IntentAction.ACTION_UPDATE_FRIENDS);
            filter.addAction(Constants.IntentAction.ACTION_UPDATE_FRIENDS_OPERATE);
            filter.addAction(Constants.IntentAction.ACTION_READ_FRIENDS_OPERATE);
            registerReceiver(receiver, filter);
        } else {
            if (null != receiver) {
                unregisterReceiver(receiver);
            }
        }
    }

    /**
     * 广播接收者
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (Constants.IntentAction.ACTION_UPDATE_FRIENDS.equals(action)) {
                initData();
            } else if (Constants.IntentAction.ACTION_UPDATE_FRIENDS_OPERATE.equals(action) ||
                    Constants.IntentAction.ACTION_READ_FRIENDS_OPERATE.equals(action)) {
                int unreadCount = FriOperateCache.getInstance().getUnreadCount();
                if (unreadCount > 0) {
                    tv_message_count.setText(String.valueOf(unreadCount));
                    tv_message_count.setVisibility(View.VISIBLE);
                } else {
                    tv_message_count.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        initReceiver(false);
    }
}
