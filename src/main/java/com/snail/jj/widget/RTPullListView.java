/*
 * Keeps this class as the ListView's only real scroll listener, passes the events on to a list of
 * outside listeners, and uses the same events to start loading older items at the top. A refresh
 * starts only during an active scroll that reaches the first position, and the header spinner
 * shows until onRefreshComplete. setLoadDataEnd stops all further refreshes, and nothing shown
 * resets it.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录列表：滑到顶部时（自动刷新开启）在顶部显示进度并回调 onRefresh 加载更早的消息；
 * onRefreshComplete 结束本次加载，setLoadDataEnd 后不再加载。
 * 支持多个滚动监听（addOnScrollListener）。
 */
public class RTPullListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mRefreshListener;
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private View mHeader;
    private boolean mAutoRefresh;
    private boolean mRefreshing;
    private boolean mLoadEnd;
    /**
     * Refreshes are limited to user or fling scrolls; onScroll can also fire while the list is
     * idle.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    public RTPullListView(Context context) {
        super(context);
        init(context);
    }

    public RTPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RTPullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        mHeader = header;
        mHeader.setVisibility(View.GONE);
        // ListView 不会跳过隐藏的头/尾视图，用一个始终可见的容器包裹，隐藏时高度为0
        FrameLayout container = new FrameLayout(context);
        container.addView(mHeader);
        // The header sits at position 0, so firstVisibleItem == 0 means the spinner row is on
        // screen.
        addHeaderView(container, null, false);
        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        mAutoRefresh = autoRefresh;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListeners.clear();
        if (l != null) {
            mScrollListeners.add(l);
        }
    }

    /** 本次加载结束 */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(View.GONE);
    }

    /** 没有更早的数据了 */
    public void setLoadDataEnd() {
        mLoadEnd = true;
        onRefreshComplete();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        // Iterates over a copy, so a listener may add or remove listeners during dispatch without
        // a ConcurrentModificationException.
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
            l.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mAutoRefresh && firstVisibleItem == 0 && mScrollState != SCROLL_STATE_IDLE
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            startRefresh();
        }
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void startRefresh() {
        // onScroll keeps firing while the top stays visible, so mRefreshing blocks a second
        // request until onRefreshComplete.
        if (mRefreshing || mLoadEnd || mRefreshListener == null) {
            return;
        }
        mRefreshing = true;
        mHeader.setVisibility(View.VISIBLE);
        mRefreshListener.onRefresh();
    }
}
