/*
 * Adds a non-selectable footer holding a small spinner and registers this class as the ListView's
 * scroll listener. onScroll fires onLoadMoreItems once the last row becomes visible. It then stays
 * silent until the caller reports completion through onFinishLoading, which also records whether
 * another page exists. Calling setOnScrollListener from outside replaces this listener, which
 * stops the load-more callbacks.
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

import java.util.List;

/**
 * 滚动到底部时回调加载下一页；加载期间底部显示进度，onFinishLoading 后结束，
 * 没有更多数据时不再回调。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMoreItems();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoading;
    /**
     * Starts true so the first scroll to the bottom can load; once it is false, only
     * onFinishLoading(true, …) re-enables loading.
     */
    private boolean mHasMore = true;
    private View mFooter;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        mFooter = footer;
        mFooter.setVisibility(View.GONE);
        // ListView 不会跳过隐藏的头/尾视图，用一个始终可见的容器包裹，隐藏时高度为0
        FrameLayout container = new FrameLayout(context);
        container.addView(mFooter);
        addFooterView(container, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * 一页加载结束
     *
     * @param hasMore  是否还有下一页
     * @param newItems 未使用（数据由调用方自行加入适配器）
     */
    public void onFinishLoading(boolean hasMore, List<?> newItems) {
        mHasMore = hasMore;
        mIsLoading = false;
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so a list holding only the footer counts as empty
        // and never triggers a load.
        if (mOnLoadMoreListener == null || mIsLoading || !mHasMore || totalItemCount <= getFooterViewsCount()) {
            return;
        }
        // Example: first visible 10, 6 visible and 16 in total gives 16 >= 16, so the load starts.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the callback because onScroll fires repeatedly while scrolling; the flag
            // blocks a second request for the same page.
            mIsLoading = true;
            mFooter.setVisibility(View.VISIBLE);
            mOnLoadMoreListener.onLoadMoreItems();
        }
    }
}
