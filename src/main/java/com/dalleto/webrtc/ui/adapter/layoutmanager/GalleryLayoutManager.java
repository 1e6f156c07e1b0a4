/*
 * Lays out every adapter item in one horizontal strip of equal-width cells. The strip sits below a
 * top band whose height is a fraction of the usable height, and it scrolls sideways.
 * onLayoutChildren derives the cell and band sizes and caches one frame per position in
 * allItemFrames; recycleAndFillItems then adds only the items whose frame meets the visible window
 * shifted by offsetX. offsetX, clamped in scrollHorizontallyBy, is shared by layout, scrolling and
 * the scrollbar callbacks. smoothScrollToPosition animates offsetX so largePosition falls among
 * the visible columns, while layout itself never treats largePosition differently.
 */
package com.dalleto.webrtc.ui.adapter.layoutmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class GalleryLayoutManager extends RecyclerView.LayoutManager {
    private static final String TAG = "GalleryLayoutManager";
    /**
     * 所有child的宽度的和
     */
    int totalWidth = 0;
    /**
     * 竖直方向总偏移量
     */
    int offsetY = 0;
    /**
     * 水平方向总偏移量
     */
    int offsetX = 0;
    /**
     * 当前页面的数量
     */
    int pageSize = 0;

    /**
     * 单一页面的宽度
     */
    int pageWidth;
    /**
     * 显示的列数
     */
    int columns;
    /**
     * 显示的行数
     */
    int rows;
    /**
     * 一页显示的数量
     */
    int onePageSize;
    /**
     * 被选中 显示大图的Item 宽度
     */

    int itemBiggerWidth;
    /**
     * 被选中 显示大图的Item 高度
     */
    public int itemBiggerHeight;
    /**
     * 非 选中Item宽度
     */
    public int itemWidth = 0;
    /**
     * 非选中Item高度
     */
    int itemHeight = 0;

    /**
     * 选中Item的真实position 在RecyclerView中 源数据 可见位置
     */
    int largePosition;

    /**
     * 测量子项时已占用的宽度和高度
     */
    int itemWidthUsed;
    /**
     * Both are passed to measureChildWithMargins as space already taken, so a child is offered
     * about one cell: the usable width less columns - 1 cell widths, and the usable height less
     * the band and rows - 1 cell heights.
     */
    int itemHeightUsed;
    /**
     * 小屏幕宽度 小于宽度时用宽度计算  屏宽*factor =itemBiggerWidth
     * 小屏幕高度  小于高度时用高度计算  屏高*factor =itemBiggerHeight
     */
    float mfactor;
    /**
     * 小屏幕窗口的宽度和高度，用于计算 mfactor
     */
    int smallWindowWidth;
    /**
     * A zero smallWindowHeight makes onLayoutChildren size the band from one cell width instead of
     * from these two sizes.
     */
    int smallWindowHeight;

    /**
     * 缓存所有的ItemView的矩形frames
     */
    private final SparseArray<Rect> allItemFrames = new SparseArray<>();

    /**
     * Created on the first smoothScrollToPosition call and reused afterwards; its update listener
     * keeps the RecyclerView passed on that first call.
     */
    private ValueAnimator mAnimator = null;

    /**
     * onePageSize is fixed here as rows times columns; cell and band sizes wait for
     * onLayoutChildren because they depend on the view's measured width and height.
     */
    public GalleryLayoutManager(int smallWindowWidth, int smallWindowHeight, int rows, int columns, int largePosition) {
        this.largePosition = largePosition;
        this.rows = rows;
        this.columns = columns;
        this.onePageSize = rows * columns;
        this.smallWindowWidth = smallWindowWidth;
        this.smallWindowHeight = smallWindowHeight;
    }

    /**
     * Stays true until setLargePosition is first called, so callers can tell whether the
     * constructor's position was ever replaced.
     */
    private boolean isFirstInit = true;

    public boolean isFirstInit() {
        return isFirstInit;
    }

    public int getLargePosition() {
        return largePosition;
    }

    public void setLargePosition(int largePosition) {
        if (isFirstInit) {
            isFirstInit = false;
        }
        this.largePosition = largePosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
    }

    /**
     * 是否能够水平滑动
     *
     * @return true 允许滚动  ，false 禁止滚动
     */
    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    /**
     * 水平滚动 滚动处理
     *
     * @param dx >0右滚动, <0左滚动
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Positive drags go through checkPlack first, which can turn them into zero or a backward
        // step.
        if (dx > 0) {
            dx = checkPlack(dx);
        }
        detachAndScrapAttachedViews(recycler);
        //实际要滑动的距离
        int travel = dx;
        //数量不超过一页时不滑动，否则限制在左右边界内
        if (getItemCount() <= columns) {
            travel = 0;
        } else if (offsetX + dx > (getItemCount() - columns) * itemWidth) {
            // Example: 5 items, 3 columns and itemWidth 100 give a maximum offset of 200; with
            // offsetX 150 and dx 80 the travel is cut to 50 and offsetX ends at 200.
            travel = (getItemCount() - columns) * itemWidth - offsetX;
        } else if (offsetX + dx < 0) {
            travel = -offsetX;
        }
        //将水平方向的偏移量+travel
        offsetX += travel;
        Log.i(TAG, "滑动距离:" + dx + "  计算距离:" + travel + " 移动距离:" + offsetX);
        offsetChildrenHorizontal(-travel);
        recycleAndFillItems(recycler, state);
        // Returning less than dx makes RecyclerView count the remainder of the drag as unconsumed.
        return travel;
    }

    /**
     * Takes the RecyclerView so the animator can scroll it. It needs a prior layout so that
     * itemWidth is nonzero, and it judges the visible columns from offsetX / itemWidth.
     */
    public void smoothScrollToPosition(RecyclerView recyclerView) {
        int itemCount = getItemCount();
        if (itemCount <= columns) {
            return;
        }
        int layoutPosition = getLargePosition();
        int firstItem = offsetX / itemWidth;
        int lastItem = firstItem + columns - 1;
        // True for any position other than lastItem; a position inside the window leaves scrollX
        // at 0.
        if (layoutPosition < lastItem || layoutPosition > lastItem) {
            int scrollX = 0;
            if (layoutPosition < firstItem) {
                int position = firstItem - layoutPosition;
                scrollX = -position * itemWidth;
            }
            if (layoutPosition > lastItem) {
                // Example: itemWidth 100, columns 3 and offsetX 100 put items 1 to 3 in view;
                // largePosition 5 yields scrollX = -(3 - 5) * 100 = 200 and an end offset of 300.
                int position = lastItem - layoutPosition;
                scrollX = -position * itemWidth;
            }
            // Nothing moves at the left edge when the target is not to the right, or at the right
            // edge (the scroll clamp (itemCount - columns) * itemWidth) when the target is not to
            // the left.
            if (offsetX == 0 && scrollX <= 0) return;
            if (offsetX == (itemCount - columns) * itemWidth && scrollX >= 0) return;
            if (canScrollHorizontally()) {
                int start = offsetX;
                int end = offsetX + scrollX;
                if (mAnimator == null) {
                    mAnimator = ValueAnimator.ofInt(offsetX, end);
                    mAnimator.setDuration(50);
                    mAnimator.addUpdateListener(animation -> {
                        int currValue = (int) animation.getAnimatedValue();
                        // Each frame scrolls by the gap between the animated value and the current
                        // offsetX, moving offsetX toward that value even if it changed meanwhile.
                        recyclerView.scrollBy(currValue - offsetX, 0);
                    });
                    mAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                } else {
                    // A running animation is cancelled and restarted from the current offset to
                    // the new end.
                    if (mAnimator.isRunning()) {
                        mAnimator.cancel();
                    }
                    mAnimator.setIntValues(start, end);
                }
                mAnimator.start();
                recyclerView.scrollBy(scrollX, 0);
            }
        }
    }

    /**
     * 边界检测
     */
    private int checkPlack(int dx) {
        // Once the current or resulting offset passes pageSize * pageWidth, dx becomes (pageSize -
        // 1) * pageWidth - offsetX capped at 0; otherwise dx is kept. Example: pageSize 2,
        // pageWidth 300 and offsetX 650 return -350.
        if (offsetX > pageSize * pageWidth || (offsetX + dx) > pageSize * pageWidth) {
            return Math.min((pageSize - 1) * pageWidth - offsetX, 0);
        } else
            return dx;
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        Log.i(TAG, "------------------LayoutManager布局重建状态--------------------");
        // Every attached view is scrapped so each position can be fetched again below; with no
        // items all views are recycled and no frames change.
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // Pre-layout passes leave the views scrapped and the cached frames unchanged.
        if (state.isPreLayout()) {
            return;
        }

        itemWidth = getUsableWidth() / columns;
        if (smallWindowHeight == 0) {
            // Example: a usable area of 900 by 1600 with 3 columns gives itemWidth 300 and mfactor
            // 1 - 300/1600 = 0.8125, so the band is 1300 tall and, with 2 rows, cells are 150
            // tall.
            mfactor = (float) itemWidth / getUsableHeight();
            mfactor = (1 - mfactor);
        } else {
            // With a small window size given, the longer side decides: portrait uses the height
            // ratio, landscape or square uses the width ratio, and the band takes the rest.
            if (getUsableHeight() > getUsableWidth()) {
                mfactor = (float) smallWindowHeight / getUsableHeight();
            } else {
                mfactor = (float) smallWindowWidth / getUsableWidth();
            }
            mfactor = (1 - mfactor);
        }
        itemBiggerWidth = (int) (getUsableWidth() * mfactor);
        itemBiggerHeight = (int) (getUsableHeight() * mfactor);
        // A single row gets no band, so its cells fill the whole usable height.
        if (rows == 1) itemBiggerHeight = 0;

        itemWidth = getUsableWidth() / columns;
        itemHeight = (getUsableHeight() - itemBiggerHeight) / rows;
        //可布局区域
        itemHeight = (getUsableHeight() - itemBiggerHeight) / rows;
        //已占用宽高
        itemWidthUsed = itemWidth * (columns - 1);
        itemHeightUsed = itemBiggerHeight + (rows - 1) * itemHeight;
        //所有的 无图部分 item的总宽度
        totalWidth = itemWidth * (getItemCount() - 1);
        int itemCount = getItemCount();
        pageWidth = itemWidth * columns;//一页 显示的宽度
        // pageSize is the ceiling of (itemCount - 1) / columns, and at least 1: 8 items in 3
        // columns give 7 / 3 = 2, plus 1 for the remainder, so 3.
        pageSize = itemCount <= 1 ? 1 : (itemCount - 1) / columns;//滑动的页数
        pageSize += itemCount > 1 ? ((itemCount - 1) % columns > 0 ? 1 : 0) : 0;

        // Every position is fetched and measured here, not only the visible ones; frames already
        // in allItemFrames are reused.
        for (int i = 0; i < itemCount; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, itemWidthUsed, itemHeightUsed);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            Rect frame = allItemFrames.get(i);
            if (frame == null) {
                frame = new Rect();
            }
            int xAxis = i * itemWidth;
            // Frames are in strip coordinates: cell i starts at i * itemWidth at the band's bottom
            // edge, without top padding, and its extent comes from the measured size, not the cell
            // size.
            frame.set(xAxis, itemBiggerHeight, xAxis + width, itemBiggerHeight + height);
            allItemFrames.put(i, frame);
        }
        // The measured views are scrapped again so recycleAndFillItems adds back only the visible
        // ones.
        detachAndScrapAttachedViews(recycler);
        recycleAndFillItems(recycler, state);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // The scroll position is reset so a re-attached list starts at the left edge; cached
        // frames stay.
        offsetX = offsetY = 0;
    }

    /**
     * 回收不需要的item 并向屏幕添加新的Item
     */
    private void recycleAndFillItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        Log.i(TAG, "------------------------重新布局流程---------------------------------");
        // The visible window in strip coordinates: the usable width shifted right by offsetX, with
        // the bottom at the height less both paddings.
        Rect displayFrame = new Rect(getPaddingLeft() + offsetX, getPaddingTop(), getWidth() - getPaddingLeft() - getPaddingRight() + offsetX, getHeight() - getPaddingTop() - getPaddingBottom());
        Rect childRect = new Rect();
        for (int i = 0; i < getItemCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;

            childRect.left = getDecoratedLeft(child);
            childRect.top = getDecoratedTop(child);
            childRect.right = getDecoratedRight(child);
            childRect.bottom = getDecoratedBottom(child);
            Rect.intersects(displayFrame, childRect);
        }
        //将当前的所有的child  移除并缓存到 Scrap中
        removeAndRecycleAllViews(recycler);
        for (int i = 0; i < getItemCount(); i++) {
            Log.i(TAG, "循环迭代子项:" + i);
            // Needs a cached frame for every position, so onLayoutChildren must have run for the
            // current item count.
            if (Rect.intersects(displayFrame, allItemFrames.get(i))) {
                Log.i(TAG, "当前子项:" + i + "处于可见状态\n");
                View scrap = recycler.getViewForPosition(i);
                addView(scrap);
                Rect frame = allItemFrames.get(i);
                measureChildWithMargins(scrap, itemWidthUsed, itemHeightUsed);
                // Subtracting offsetX turns strip coordinates into view coordinates.
                layoutDecorated(scrap, frame.left - offsetX, frame.top, frame.right - offsetX, frame.bottom);
            }
        }
    }

    /**
     * 水平 遍历屏幕总scroll 长度
     */
    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // These three feed the scrollbar: the range counts itemCount - 1 cells and the extent is
        // the full view width.
        return itemWidth * (getItemCount() - 1);
    }

    /**
     * 水平移动的偏移量
     */
    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getWidth();
    }

}
