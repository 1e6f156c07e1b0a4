/*
 * Main screen with five bottom tabs mapped onto a ViewPager whose pages come from MainPresenter.
 * Incoming intents choose the page or forward shared content, and a receiver plus a bus event keep
 * the unread badge and the contacts dot up to date. After the form merge data loads, the activity
 * recreates itself when the form tab's visibility has changed. Results returned from a video
 * meeting are handed to the presenter.
 */
package com.snail.jj.block;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.ui.ChatListFragment;
import com.snail.jj.block.chat.ui.ChatTransmitActivity;
import com.snail.jj.block.contacts.event.CompanyReadEvent;
import com.snail.jj.block.contacts.ui.fragment.ContactFragment;
import com.snail.jj.block.main.MainPresenter;
import com.snail.jj.block.main.MainViewInterface;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.block.oa.snail.OAFragment;
import com.snail.jj.block.oa.snail.ui.FormParentFragment;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.personal.ui.fragment.MineFragment;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.FormTabClickEvent;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.bean.MessageBean;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * 主界面：底部选项卡（会话、表单、办公、通讯录、我的）+ ViewPager
 */
public class MainFragmentActivity extends BaseFragmentActivity implements MainViewInterface, View.OnClickListener {

    private static final String TAG = "MainFragmentActivity";
    /**
     * Extra holding a MessageBean shared from another app, which is forwarded to
     * ChatTransmitActivity once.
     */
    private static final String KEY_CHAT_TRANSMIT_ITEM = "key_chat_transmit_item";
    private static final String KEY_SWITCH_LANGUAGE = "key_switch_language";
    /**
     * Set when returning from the meeting screen, so onNewIntent leaves the current page
     * unchanged.
     */
    private static final String KEY_WEBRTC_BACK = "webrtc.activity.back";

    private MainPresenter mPresenter;
    private ViewPager mViewPager;
    private MainViewpager mAdapter;
    private TextView tv_chat_unread;
    private View tab_form;
    private boolean mShowFormTab;
    /**
     * Indexes match mTabFragments: slot i is the tab view for the fragment class at index i.
     */
    private final View[] mTabs = new View[5];
    private final Class[] mTabFragments = {ChatListFragment.class, FormParentFragment.class, OAFragment.class,
            ContactFragment.class, MineFragment.class};

    /**
     * @param position 选项卡页码，-1 保持当前页
     */
    public static Intent getMainFragmentIntent(Context context, int position) {
        Intent intent = new Intent(context, MainFragmentActivity.class);
        intent.putExtra(Constants.Keys.KEY_MAIN_FRAGMENT_POSITION, position);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance, so the position arrives through
        // onNewIntent instead of a second main screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * 切换语言后重建主界面，回到“我的”
     */
    public static Intent switchLanguageIntent(Context context) {
        Intent intent = new Intent(context, MainFragmentActivity.class);
        intent.putExtra(KEY_SWITCH_LANGUAGE, true);
        // CLEAR_TASK discards the old stack, so onCreate runs again with the new language and
        // handleIntent picks the "mine" page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tv_chat_unread = (TextView) findViewById(R.id.tv_chat_unread);
        tab_form = findViewById(R.id.tab_form);
        mTabs[0] = findViewById(R.id.tab_chat);
        mTabs[1] = tab_form;
        mTabs[2] = findViewById(R.id.tab_oa);
        mTabs[3] = findViewById(R.id.tab_contact);
        mTabs[4] = findViewById(R.id.tab_mine);
        for (View tab : mTabs) {
            tab.setOnClickListener(this);
        }

        // The presenter must exist before initPager, which asks it for the fragment list.
        mPresenter = new MainPresenter(this);
        initPager();
        FormManager.getInstance().setOnOaMergeInfoLoadListener(mOaMergeInfoLoadListener);
        mPresenter.init();

        IntentFilter filter = new IntentFilter(Constants.IntentAction.ACTION_MESSAGE_COUNT);
        filter.addAction(ReceiverActions.ACTION_COMPANY_INVITE);
        // Unregistered in onDestroy. It listens for unread-count changes and company invites.
        registerReceiver(mCountReceiver, filter);
        // Sets the badge once at start, since the receiver only reacts to later broadcasts.
        updateUnreadCount();
        handleIntent(getIntent());
    }

    private void initPager() {
        List<Fragment> fragments = mPresenter.getFragments();
        mAdapter = new MainViewpager(getSupportFragmentManager(), fragments);
        // Keeps every page alive, so switching tabs never rebuilds a fragment.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The page listener does not fire for the starting page, so its tab is highlighted here.
        selectTab(mViewPager.getCurrentItem());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showFormTable(boolean showOrNot) {
        mShowFormTab = showOrNot;
        tab_form.setVisibility(showOrNot ? View.VISIBLE : View.GONE);
    }

    /**
     * 表单合并数据加载完后，表单页的有无与当前不一致时重建选项卡
     */
    private final FormManager.OnOaMergeInfoLoadListener mOaMergeInfoLoadListener = new FormManager.OnOaMergeInfoLoadListener() {
        @Override
        public void onOaMergeInfoLoad() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback is posted to the UI thread and may run after the activity has
                    // started finishing.
                    if (isFinishing()) {
                        return;
                    }
                    boolean show = mShowFormTab;
                    // Called so the presenter can update mShowFormTab through showFormTable.
                    // Recreating on a change rebuilds the pager with or without the form page.
                    mPresenter.getFragments();
                    if (show != mShowFormTab) {
                        Logger.i(TAG, "form tab changed: " + mShowFormTab);
                        recreate();
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                // The page comes from the adapter, not from i, because mTabs always has five slots
                // while the pages come from the presenter and may not line up with them.
                int position = mAdapter.getPositionByFragment(mTabFragments[i]);
                mViewPager.setCurrentItem(position, false);
                if (mTabFragments[i] == FormParentFragment.class) {
                    BusProvider.getInstance().post(new FormTabClickEvent());
                }
                return;
            }
        }
    }

    private void selectTab(int position) {
        Fragment current = mAdapter.getItem(position);
        for (int i = 0; i < mTabs.length; i++) {
            // A tab is highlighted only when its fragment class has the same simple name as the
            // current page's fragment.
            mTabs[i].setSelected(mTabFragments[i].getSimpleName().equals(current.getClass().getSimpleName()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent, so a recreate handles this one.
        setIntent(intent);
        // 从会议页返回，保持当前页面
        if (intent.getBooleanExtra(KEY_WEBRTC_BACK, false)) {
            return;
        }
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra(KEY_SWITCH_LANGUAGE, false)) {
            mViewPager.setCurrentItem(mAdapter.getPositionByFragment(MineFragment.class), false);
        } else {
            int position = intent.getIntExtra(Constants.Keys.KEY_MAIN_FRAGMENT_POSITION, -1);
            // Example: with 4 pages, a position of -1 or 4 leaves the current page unchanged.
            if (position >= 0 && position < mAdapter.getCount()) {
                mViewPager.setCurrentItem(position, false);
            }
        }
        // 从其他应用分享进来的内容，登录后转发
        MessageBean shareMessage = intent.getParcelableExtra(KEY_CHAT_TRANSMIT_ITEM);
        if (shareMessage != null) {
            // Removed so that handling the same intent again, for example in onCreate after
            // recreate, does not forward the content a second time.
            intent.removeExtra(KEY_CHAT_TRANSMIT_ITEM);
            Intent transmit = new Intent(this, ChatTransmitActivity.class);
            transmit.putExtra(KEY_CHAT_TRANSMIT_ITEM, shareMessage);
            ActivityTrans.startActivityRightIn(this, transmit);
        }
    }

    private final BroadcastReceiver mCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ReceiverActions.ACTION_COMPANY_INVITE.equals(intent.getAction())) {
                // 新公司邀请：通讯录选项卡显示红点，通讯录页里读过后清除
                findViewById(R.id.iv_contact_new).setVisibility(View.VISIBLE);
                return;
            }
            // Any other broadcast this receiver gets is an unread-count change.
            updateUnreadCount();
        }
    };

    @Subscribe
    public void onCompanyRead(CompanyReadEvent event) {
        findViewById(R.id.iv_contact_new).setVisibility(View.GONE);
    }

    private void updateUnreadCount() {
        int count = MessageListStatisCache.getInstance().getAllUnReadCount();
        if (count > 0) {
            // Example: 150 unread shows "99+", and 0 or less hides the badge.
            tv_chat_unread.setText(count > 99 ? "99+" : String.valueOf(count));
            tv_chat_unread.setVisibility(View.VISIBLE);
        } else {
            tv_chat_unread.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 视频会议结束返回
        if (data != null && (data.hasExtra("com.dalleto.webrtc.hangup.destroy.message")
                || data.hasExtra("com.dalleto.webrtc.hangup.duration")
                || data.hasExtra("com.dalleto.webrtc.hangup.cannel"))) {
            mPresenter.sendMessageVideoComplete(data);
            mPresenter.sendBroadcastRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        // 返回键退到后台，保持登录
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registerReceiver in onCreate.
        unregisterReceiver(mCountReceiver);
        super.onDestroy();
    }
}
