/*
 * Shows the sub-forums of one parent category as swipeable tabs, each backed by a ListFragment.
 * The parent index given at construction picks an entry of the application's bar data. The first
 * time the fragment becomes visible with a view, initData builds parallel title and fragment lists
 * from that entry, hands the fragments to the inner adapter and reveals the tab indicator. The
 * adapter reads its titles from the outer list, so both lists must keep the same order and length.
 * A touch listener on the pager decides, gesture by gesture, whether a drag is horizontal and, if
 * so, stops the parent views from intercepting it.
 */
package com.snail.jj.block.snailbar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.snailbar.bean.BarMsg;
import com.snail.jj.utils.ToastUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

//子栏目
public class PagerFragment extends Fragment implements ViewPager.OnPageChangeListener{
    /**
     * Tab titles, filled by initData in the same order as the child fragments and cleared before
     * each fill.
     */
    private List<PagerTitle> mTitles = new ArrayList<PagerTitle>();
    private PagerAdapter mAdapter;
    private MyViewPager mPager;
    private TabPageIndicator mIndicator;
    private boolean hasLoadData;
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int mFatherIndex;//父栏目下标
    //盖住ListView touch事件
    private float xDistance, yDistance, mLastMotionY, mLastMotionX;
    /**
     * Starts true and is set on each move to whether the gesture is judged horizontal;
     * ACTION_CANCEL reads it to decide whether to release the parent.
     */
    private boolean mIsBeingDragged = true;

    public PagerFragment(){}

    @SuppressLint("ValidFragment")
    public PagerFragment(int fatherIndex){
        mFatherIndex = fatherIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        mPager = (MyViewPager) view.findViewById(R.id.fragment_view_pager);
        mIndicator = (TabPageIndicator) view.findViewById(R.id.view_child_Indicator);
        // Hidden until initData has tabs to show; initData makes it visible again.
        mIndicator.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads at most once, and a non-null getView() means initView has already found the pager
        // and indicator. hasLoadData is set even when initData stops early on missing bar data, so
        // later visibility changes do not retry that case.
        if(isVisible() && isVisibleToUser && getView() != null && !hasLoadData) {
            initData();
            hasLoadData = true;
        }
    }

    private PagerTitle setPagerTitle(String title, String id){
        PagerTitle pagerTitle = new PagerTitle();
        pagerTitle.title = title;
        pagerTitle.id = id;
        return pagerTitle;
    }

    private void initData(){
        mTitles.clear();
        if(MyApplication.getInstance().getBarPageMsg() == null) {
            ToastUtil.getInstance().showToastBottom(getContext(), R.string.net_error_notice);
            return;
        }

        // Assumes the bar data holds a category at mFatherIndex, the index that was passed in at
        // construction.
        List<BarMsg.SonBean> sonBeans = MyApplication.getInstance().getBarPageMsg().Variables.catlist.get(mFatherIndex).catForumList;
        for (BarMsg.SonBean sonBean : sonBeans){
            mTitles.add(setPagerTitle(sonBean.name, sonBean.fid));
        }

        List<ListFragment> fragments = new ArrayList<ListFragment>();
        for(int i = 0; i < mTitles.size(); i++){
            // Each child gets the parent index, its own position and its fid, so the sub-forum at
            // position i of catForumList becomes tab i.
            ListFragment listFragment = new ListFragment(mFatherIndex, i, sonBeans.get(i).fid);
            fragments.add(listFragment);
        }
        // A limit equal to the page count keeps every page inside the retained range, so with five
        // tabs no list is torn down and rebuilt while swiping.
        mPager.setOffscreenPageLimit(fragments.size());

        mAdapter = new PagerAdapter(getChildFragmentManager(),fragments);
        mPager.setAdapter(mAdapter);
        // Bound only after setAdapter, so the indicator can take its page titles from the adapter.
        mIndicator.setViewPager(mPager);
        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setOnPageChangeListener(this);

        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event reaches the pager's gesture detector first, whatever the branches
                // below decide.
                mPager.getGestureDetector().onTouchEvent(event);

                final float x = event.getRawX();
                final float y = event.getRawY();

                switch (event.getAction()) {
                    // Deliberate fall-through: after the reset, the MOVE branch adds zero to both
                    // totals and the equal case counts as horizontal, so every new gesture starts
                    // by disallowing parent interception.
                    case MotionEvent.ACTION_DOWN: {
                        xDistance = yDistance = 0f;
                        mLastMotionX = x;
                        mLastMotionY = y;
                        // 继续执行 MOVE 判定
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final float curX = x;
                        final float curY = y;

                        xDistance += Math.abs(curX - mLastMotionX);
                        yDistance += Math.abs(curY - mLastMotionY);

                        // Totals build up over the whole gesture. For example, a move from (100,
                        // 200) to (130, 210) adds 30 to xDistance and 10 to yDistance, so it
                        // counts as horizontal. A move of 10 across and 40 down counts as vertical
                        // and hands interception back to the parent.
                        if (xDistance > yDistance || Math.abs(xDistance - yDistance) < 0.00001f) {
                            //左右
                            mIsBeingDragged = true;
                            // The last point advances only on horizontal moves; the vertical
                            // branch leaves it in place, so later moves are measured from the last
                            // point judged horizontal.
                            mLastMotionX = curX;
                            mLastMotionY = curY;

                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            //上下
                            mIsBeingDragged = false;
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }

                        break;
                    }
                    // Releases the interception lock only when the last judgement was horizontal.
                    case MotionEvent.ACTION_CANCEL:
                        if (mIsBeingDragged) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        return false;

                    default:
                        break;
                }


                // The event is never consumed, so the pager's own touch handling still runs and
                // does the paging.
                return false;
            }
        });
    }

    /**
     * Serves the ListFragments in the given order, and takes titles from the outer mTitles at the
     * same position.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private List<ListFragment> mList = new ArrayList<ListFragment>();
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
        public PagerAdapter(FragmentManager fm,List<ListFragment> list) {
            super(fm);
            // A null or empty list leaves the adapter with zero pages.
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

    /**
     * Page-change callbacks from the indicator are received but ignored.
     */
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
}
