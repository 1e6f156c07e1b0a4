/*
 * Top-level bar screen: a tabbed pager whose first tab is the recommend list and whose other tabs
 * each show one parent category from the application's bar data. onCreate builds the pages if the
 * data is already present, then schedules a handler check. While no adapter exists and the network
 * is up, the handler retries initData every 500 ms; otherwise it switches to the tab action bar or
 * shows the empty text. A connection callback, registered only between onResume and onPause,
 * schedules another check when the pages are still missing. Titles and fragments are built in
 * parallel lists that the inner adapter reads by the same position.
 */
package com.snail.jj.block.snailbar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.snailbar.bean.BarMsg;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SnailBarActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        XmppBroadcastReceiver.IConnectionStatusCallback {
    private static final String TAG = SnailBarActivity.class.getSimpleName();

    /**
     * Index 0 is the recommend tab; index i+1 is catlist entry i.
     */
    private List<PagerTitle> mTitles = new ArrayList<PagerTitle>();
    private PagerAdapter mAdapter;
    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    private TextView mTvEmpty;

    public static SnailBarActivity newInstance(){
        return new SnailBarActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plain action bar is set up first; updateSnailTitleBar replaces it with the tab
        // version once bar data exists.
        initActionbarView();
        setActionbarBackVisibility(View.GONE);
        setActionbarMenuVisibility(View.GONE);
        setContentView(R.layout.fragment_snail_bar);
        mPager = (ViewPager) findViewById(R.id.view_pager);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        initData();

        //建立缓存
        PagerCacheManager.getInstance().buildPinyinUnits();
        //检查ActionBar
        myHandler.sendEmptyMessageDelayed(MyHandler.BAR_DATA_LOAD, MyHandler.CHECK_DELAY_TIME);
    }

    public void initActionbar() {
        // Looks up the indicator in the action bar's custom view, and binds nothing when it is
        // absent.
        View view = getActionBar().getCustomView();
        mIndicator = (TabPageIndicator) view.findViewById(R.id.view_pager_Indicator);
        if(mIndicator != null) {
            // From here, tab taps and swipes drive the same pager, and page changes are reported
            // to this activity.
            mIndicator.setViewPager(mPager);
            mIndicator.setVisibility(View.VISIBLE);
            mIndicator.setOnPageChangeListener(this);
            view.findViewById(R.id.iv_write).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SnailBarActivity.this, BarPostToActivity.class);
                    ActivityTrans.startActivityRightIn(SnailBarActivity.this, intent);
                }
            });
            view.findViewById(R.id.actionbar_back_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void initData(){
        // Without bar data nothing is built and mAdapter stays null, which the handler takes as a
        // reason to retry.
        if(MyApplication.getInstance().getBarPageMsg() == null) {
            return;
        }
        mTitles.clear();
        List<BarMsg.FatherBean> fbs = MyApplication.getInstance().getBarPageMsg().Variables.catlist;
        //推荐添加到首位
        mTitles.add(setPagerTitle(getString(R.string.bar_recommend_page_name), ""));
        for (BarMsg.FatherBean fb : fbs){
            mTitles.add(setPagerTitle(fb.name, fb.fid));
        }

        List<Fragment> fragments = new ArrayList<Fragment>();
        //推荐添加到首位
        fragments.add(new RecommendFragment());
        // One PagerFragment per parent category. With three categories, mTitles has four entries,
        // size is 3, and PagerFragment(0) to PagerFragment(2) fill tabs 1 to 3, each index
        // matching its catlist entry.
        int size = mTitles.size() - 1;
        for(int i = 0; i < size; i++){
            PagerFragment pagerFragment = new PagerFragment(i);
            fragments.add(pagerFragment);
        }
        // Keeps every tab's fragment retained once it has been created.
        mPager.setOffscreenPageLimit(fragments.size());
        mAdapter = new PagerAdapter(getSupportFragmentManager(),fragments);
        mPager.setAdapter(mAdapter);
    }

    private PagerTitle setPagerTitle(String title, String id){
        PagerTitle pagerTitle = new PagerTitle();
        pagerTitle.title = title;
        pagerTitle.id = id;
        return pagerTitle;
    }

    @Override
    public void connectionStatusChanged(int connectedState, String reason) {
        // Acts only while the pages are still missing, and waits ten times the usual delay, 2000
        // ms, before checking again.
        if (connectedState == 0 && mAdapter == null) {
            myHandler.sendEmptyMessageDelayed(MyHandler.BAR_DATA_LOAD, MyHandler.CHECK_DELAY_TIME * 10);
        }
    }

    public boolean updateSnailTitleBar(){
        // With no bar data, this shows the plain titled action bar and a network-error toast and
        // returns false; otherwise it returns true.
        if(MyApplication.getInstance().getBarPageMsg() == null){
            initActionbarView();
            setActionbarTitle(getString(R.string.chat_detail_url_hint_bar));
            setActionbarBackVisibility(View.GONE);
            setActionbarMenuVisibility(View.GONE);
            ToastUtil.getInstance().showToastBottom(this,R.string.net_error_notice);
            return false;
        }else {
            View view = getActionbarView();
            // Switches to the tab action bar only while the current action bar view is the one
            // with id rl_action_bar.
            if(view != null && view.getId() == R.id.rl_action_bar){
                initBbsActionbarView();
                initActionbar();
            }
        }
        return true;
    }

    private void checkActionBar(){
        boolean hasBarData = updateSnailTitleBar();
        // The empty text shows exactly when updateSnailTitleBar found no bar data.
        mTvEmpty.setVisibility(hasBarData ? View.GONE: View.VISIBLE);
    }

    /**
     * Holds the fragments in tab order, recommend first; page titles come from the outer mTitles
     * at the same position, so the two lists must stay aligned.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mList = new ArrayList<Fragment>();
        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        public PagerAdapter(FragmentManager fm) {
            super(fm);

        }
        public PagerAdapter(FragmentManager fm,List<Fragment> list) {
            super(fm);
            if (list != null && !list.isEmpty()) {
                mList.addAll(list);
            } else {
                mList.clear();
            }
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position).title;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {

    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Connection callbacks are received only while the activity is in the foreground.
        ChatLoginManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ChatLoginManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        // Drops pending checks so no handler callback reaches this activity after it is destroyed.
        myHandler.removeMessages(MyHandler.BAR_DATA_LOAD);
        super.onDestroy();
    }


    //检查Bar状态
    final MyHandler myHandler = new MyHandler();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the activity.
     */
    class MyHandler extends Handler {
        public static final int BAR_DATA_LOAD = 1;
        public MyHandler () {

        }
        public static final int CHECK_DELAY_TIME = 200;
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case BAR_DATA_LOAD:
                    // While no adapter exists and the network is up, this retries initData and
                    // checks again in 500 ms. Once an adapter exists, or the network is down, the
                    // else branch updates the action bar and rescheduling stops. For example, if
                    // data appears on the second retry, the pages are built there and the check
                    // 500 ms later takes the else branch.
                    if (mAdapter == null && NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                        initData();
                        myHandler.sendEmptyMessageDelayed(MyHandler.BAR_DATA_LOAD, 500);
                    }else {
                        checkActionBar();
                    }
                    break;
            }
        }
    }
}
