/*
 * A ListView with a hidden text header that shows while refreshing, which also draws a copy of the
 * current section title row over its top edge. A downward drag of more than 60dp that starts at
 * the first row, or a call to startRefresh, shows the header and calls one refresh listener;
 * stopRefresh hides it. On each draw the adapter is unwrapped from any HeaderViewListAdapter and
 * searched backwards for the nearest pinned row type. That row is then measured and drawn at the
 * top, and the next title row pushes it up as it arrives.
 */
package com.snail.jj.block.oa.snail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.R;

/**
 * 可下拉刷新的列表，分组标题行（isItemViewTypePinned）滚出顶部时固定在列表顶端
 */
public class PinnedSectionXListView extends ListView {

    /** 标题行由适配器按 view type 指明 */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnRefreshListener {
        void onRefreshListener();
    }

    /**
     * Pull threshold in dp; onTouchEvent multiplies it by the display density, so on a density-3
     * screen the drag must exceed 180 px.
     */
    private static final int PULL_DISTANCE = 60;

    private final TextView mHeader;
    private IXListViewListener mListViewListener;
    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mShadowVisible = true;
    private String mRefreshTime;
    /**
     * Y of the last ACTION_DOWN if the first row was visible at that moment, otherwise -1, which
     * means the gesture can't start a refresh.
     */
    private float mDownY = -1;

    private final Paint mShadowPaint = new Paint();
    private View mPinnedView;
    /**
     * Adapter position of the row cached in mPinnedView; it is -1 until a row is first pinned.
     */
    private int mPinnedPosition = -1;

    public PinnedSectionXListView(Context context) {
        this(context, null);
    }

    public PinnedSectionXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, 20, 0, 20);
        mHeader.setVisibility(GONE);
        // The header is not selectable and takes list position 0, so adapter positions are offset
        // by getHeaderViewsCount().
        addHeaderView(mHeader, null, false);
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    /** 显示刷新中并通知刷新监听 */
    public void startRefresh() {
        // A call made while a refresh is showing is ignored, so the listener fires once per
        // refresh until stopRefresh.
        if (mRefreshing) {
            return;
        }
        showRefreshing();
        // When both listeners are set, OnRefreshListener wins and only one listener is called per
        // refresh.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefreshListener();
        } else if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void stopLoadMore() {
        // 没有分页，加载更多无事可停
    }

    private void showRefreshing() {
        mRefreshing = true;
        String text = getContext().getString(R.string.xlistview_header_hint_loading);
        // Appends the stored refresh time to the loading text only if one has been set.
        mHeader.setText(mRefreshTime == null ? text : text + " " + mRefreshTime);
        mHeader.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracks the drag only if it starts with the first row visible.
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float density = getResources().getDisplayMetrics().density;
                // Example at density 2: down at y=100 and up at y=250 gives 150 > 120 px, so a
                // refresh starts; up at y=200 gives 100, so nothing happens.
                if (mDownY >= 0 && !mRefreshing && getFirstVisiblePosition() == 0
                        && ev.getY() - mDownY > PULL_DISTANCE * density) {
                    showRefreshing();
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefreshListener();
                    } else if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        // Always passes the event on, so normal scrolling and clicks keep working alongside pull
        // detection.
        return super.onTouchEvent(ev);
    }

    private PinnedSectionListAdapter sectionAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PinnedSectionListAdapter adapter = sectionAdapter();
        // Converts the first visible list position to an adapter position; it is negative while
        // the refresh header is on screen, and then nothing is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || first < 0 || getChildCount() == 0) {
            return;
        }
        int section = -1;
        // Walks back from the first visible row to the title of its section; the min keeps the
        // starting index inside the adapter.
        for (int i = Math.min(first, adapter.getCount() - 1); i >= 0; i--) {
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
                section = i;
                break;
            }
        }
        // 标题行本身还完整显示在顶端时不必固定
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        if (section != mPinnedPosition || mPinnedView == null) {
            // Rebuilds the pinned view only when the section changes, passing the previous view
            // back to the adapter for reuse once one exists.
            mPinnedView = adapter.getView(section, mPinnedPosition >= 0 ? mPinnedView : null, this);
            mPinnedPosition = section;
        }
        // The width equals the list's content width and the height is unconstrained, so the title
        // takes its natural height.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mPinnedView.measure(widthSpec, heightSpec);
        mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
        // 下一个标题行顶上来时把固定行推出去
        int offset = 0;
        // Finds the next title among the visible rows; if its top is above the pinned row's
        // bottom, the pinned row moves up by the overlap. For example, a height of 40 and a
        // next-title top of 25 give an offset of -15.
        for (int i = 1; i < getChildCount(); i++) {
            int pos = first + i;
            if (pos < adapter.getCount() && adapter.isItemViewTypePinned(adapter.getItemViewType(pos))) {
                int top = getChildAt(i).getTop();
                if (top < mPinnedView.getMeasuredHeight()) {
                    offset = top - mPinnedView.getMeasuredHeight();
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mPinnedView.draw(canvas);
        if (mShadowVisible) {
            // A 4px strip of translucent black below the pinned row serves as its shadow.
            mShadowPaint.setColor(0x30000000);
            canvas.drawRect(0, mPinnedView.getMeasuredHeight(), mPinnedView.getMeasuredWidth(),
                    mPinnedView.getMeasuredHeight() + 4, mShadowPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Invalidates on every scroll change, so dispatchDraw places the pinned row again.
        invalidate();
    }
}
