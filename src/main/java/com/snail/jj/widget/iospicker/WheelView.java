/*
 * A vertical wheel picker drawn straight onto the canvas. Each frame it asks the adapter for views
 * of the current item and its neighbours, measures them off-tree, and draws them shifted by
 * mScrollOffset, with alpha fading away from the centre. Drags and flings from the GestureDetector
 * feed doScroll, which adds to the offset and turns each whole item height of it into a change of
 * mCurrentItem; computeScroll drains a fling's Scroller. When a gesture ends with no fling
 * running, or when the fling stops, justify snaps to the nearest item, clears the offset, and
 * tells the scrolling listeners the scroll has finished.
 */
package com.snail.jj.widget.iospicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.snail.jj.widget.iospicker.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动选择，停止后对齐到最近的一项；中间一项为当前项。
 * 可设为循环（首尾相接）。
 */
public class WheelView extends View {

    /**
     * Default number of shown rows; the measured height is the item height times this count.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    /**
     * Index of the item in the centre slot, kept within 0..count-1 (0 when empty) by
     * setCurrentItem and clampCurrent.
     */
    private int mCurrentItem;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mCyclic;
    /** 当前项相对于中心的像素偏移（向上拖动为负） */
    private int mScrollOffset;
    private boolean mScrolling;

    /**
     * Detached LinearLayout passed to the adapter as the parent of item views; it is never
     * attached to the window.
     */
    private final LinearLayout mItemParent;
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    /**
     * Last Scroller Y used by computeScroll, so each frame applies only the change since the
     * previous one; reset to 0 because every fling starts at 0.
     */
    private int mLastScrollY;
    private final Paint mLinePaint = new Paint();

    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    /**
     * Keeps the current index inside a changed data set and redraws; onInvalidated is handled the
     * same way.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clampCurrent();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemParent = new LinearLayout(context);
        mItemParent.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        mLinePaint.setColor(Color.parseColor("#DDDDDD"));
        // The divider stroke is one density unit, e.g. 3 px at density 3.0.
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling so the wheel halts under the finger.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is previous Y minus current Y, so negating it makes a downward drag a
                // positive offset, which brings earlier items toward the centre.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                mLastScrollY = 0;
                // Flings on a virtual axis that starts at 0 and has large fixed bounds; only the
                // per-frame change in Y is used, in computeScroll.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Moves the observer from the old adapter to the new one, then clamps the index to the new
        // count.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        clampCurrent();
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // At least one row, so the measured height and the draw window stay positive.
        mVisibleItems = Math.max(1, count);
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // A cyclic wheel wraps both ways, e.g. with 12 items -1 becomes 11 and 13 becomes 1;
        // otherwise the index is clamped. Any partial offset is discarded and no listener is told.
        int target = mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        mCurrentItem = target;
        mScrollOffset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int itemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * Only the upper bound needs checking, because setCurrentItem never stores a negative index.
     */
    private void clampCurrent() {
        int count = itemsCount();
        if (count == 0) {
            mCurrentItem = 0;
        } else if (mCurrentItem >= count) {
            mCurrentItem = count - 1;
        }
    }

    /** 把索引映射到有效范围；非循环时越界返回 -1 */
    private int normalize(int index) {
        int count = itemsCount();
        if (count == 0) {
            return -1;
        }
        // With 10 items, 12 maps to 2 when cyclic and to -1 otherwise, and onDraw skips that slot.
        if (mCyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    private View obtainItemView(int index) {
        // A negative index asks for the adapter's blank view. null is always passed as the convert
        // view, so nothing is recycled here.
        View view = index >= 0 ? mAdapter.getItem(index, null, mItemParent) : mAdapter.getEmptyItem(null, mItemParent);
        if (view == null) {
            return null;
        }
        // Before the first layout the width is left unconstrained; the height is always
        // unconstrained, so the item reports its natural height.
        int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private int getItemHeight() {
        if (itemsCount() == 0) {
            return 0;
        }
        // The current item's height is used for every row; max(1, ...) keeps it nonzero for the
        // divisions in doScroll and onDraw.
        View v = obtainItemView(mCurrentItem);
        return v == null ? 0 : Math.max(1, v.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int itemHeight = getItemHeight();
        if (itemHeight == 0) {
            // Falls back to 40 dp when there are no items, e.g. 120 px at density 3, so an empty
            // wheel still takes up space.
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        // With 5 rows of 60 px and 10 px padding top and bottom, the desired height is 320;
        // resolveSize then applies the parent's limits.
        int desired = itemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        if (itemHeight == 0) {
            return;
        }
        // Top edge of the centre slot; every row is placed relative to it.
        float centerTop = getHeight() / 2f - itemHeight / 2f;
        // Draws one extra row past each edge so items scrolling in appear at once; 5 visible items
        // loops i from -3 to 3, seven rows.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = normalize(mCurrentItem + i);
            if (index < 0) {
                continue;
            }
            View item = obtainItemView(index);
            if (item == null) {
                continue;
            }
            float top = centerTop + i * itemHeight + mScrollOffset;
            // Distance from the centre as a fraction of the half window; alpha falls linearly from
            // 1 and is floored at 0.25.
            float distance = Math.abs(top - centerTop) / (itemHeight * (float) half);
            canvas.save();
            canvas.translate(0, top);
            item.setAlpha(Math.max(0.25f, 1f - distance));
            item.draw(canvas);
            canvas.restore();
        }
        // Two lines frame the centre slot that marks the selection.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes touches, so they do not reach views behind it.
        if (!isEnabled() || itemsCount() == 0) {
            return true;
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // With no fling running, lifting the finger snaps at once; a running fling is snapped by
        // computeScroll when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            justify();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Applies only the Y change since the last frame.
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            // doScroll may force-finish the scroller at a non-cyclic end, which also leads here to
            // justify.
            if (mScroller.isFinished()) {
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * onScrollingStarted fires once per gesture; justify clears the flag.
     */
    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        if (itemHeight == 0) {
            return;
        }
        mScrollOffset += delta;
        // Whole items scrolled past: with 60 px items, an offset of 130 gives shift 2 and
        // remainder 10. Integer division truncates toward zero, so -130 gives shift -2 and
        // remainder -10.
        int shift = mScrollOffset / itemHeight;
        int target = mCurrentItem - shift;
        int count = itemsCount();
        // Past either end of a non-cyclic wheel, the index stops at the first or last item, the
        // offset is capped so the remainder becomes 0, and any fling is stopped.
        if (!mCyclic) {
            if (target < 0) {
                shift = mCurrentItem;
                target = 0;
                mScrollOffset = Math.min(mScrollOffset, itemHeight * shift);
                mScroller.forceFinished(true);
            } else if (target >= count) {
                shift = mCurrentItem - count + 1;
                target = count - 1;
                mScrollOffset = Math.max(mScrollOffset, itemHeight * shift);
                mScroller.forceFinished(true);
            }
        }
        // The remainder is computed before setCurrentItem, which zeroes mScrollOffset, and is put
        // back afterwards.
        int remaining = mScrollOffset - shift * itemHeight;
        if (target != mCurrentItem) {
            setCurrentItem(target);
        }
        mScrollOffset = remaining;
        invalidate();
    }

    /** 对齐到最近的一项并结束滚动 */
    private void justify() {
        int itemHeight = getItemHeight();
        // Moves to a neighbour only when more than half an item has been dragged: with 60 px
        // items, +31 goes to the previous item and +30 stays.
        if (itemHeight > 0 && Math.abs(mScrollOffset) > itemHeight / 2) {
            setCurrentItem(mCurrentItem + (mScrollOffset > 0 ? -1 : 1));
        }
        mScrollOffset = 0;
        invalidate();
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }
}
