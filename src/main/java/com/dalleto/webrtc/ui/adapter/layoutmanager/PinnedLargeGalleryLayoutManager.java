/*
 * Lays out one chosen item, largePosition, pinned at the top-left, with the other items in one
 * horizontal strip of equal-width cells beneath it; only the strip scrolls sideways.
 * onLayoutChildren sizes the pinned area from either a fixed factor or the small window sizes. It
 * also caches one frame per position in allItemFrames, closing the gap the pinned item leaves in
 * the strip. recycleAndFillItems re-adds the pinned item at its fixed place on every pass and adds
 * other items only when their frame meets the window shifted by offsetX, which
 * scrollHorizontallyBy clamps.
 */
package com.dalleto.webrtc.ui.adapter.layoutmanager;

import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PinnedLargeGalleryLayoutManager extends RecyclerView.LayoutManager {
    private static final String TAG = "PinnedLargeGalleryLayoutManager";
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
    int itemWidth = 0;
    /**
     * 非选中Item高度
     */
    int itemHeight = 0;

    /**
     * 选中Item的真实position 在RecyclerView中 源数据 可见位置
     */
    int largePosition = -1;

    /**
     * 测量子项时已占用的宽度和高度
     */
    int itemWidthUsed;
    /**
     * Both are passed to measureChildWithMargins as space already taken, so a strip item is
     * offered about one cell: the usable width less columns - 1 cell widths, and the usable height
     * less the band and rows - 1 cell heights.
     */
    int itemHeightUsed;
    /**
     * 小屏幕宽度 小于宽度时用宽度计算  屏宽*factor =itemBiggerWidth
     * 小屏幕高度  小于高度时用高度计算  屏高*factor =itemBiggerHeight
     */
    float mfactor;
    /**
     * 是否使用构造时传入的 factor
     */
    private boolean fixedFactor;
    /**
     * 小屏幕窗口的宽度和高度，用于计算 mfactor
     */
    int smallWindowWidth;
    int smallWindowHeight;

    /**
     * 缓存所有的ItemView的矩形frames
     */
    private SparseArray<Rect> allItemFrames = new SparseArray<Rect>();


    /**
     * A factor outside the open range 0 to 1 throws a RuntimeException; a valid one is kept by
     * every layout pass. largePosition stays -1, so no item is pinned until setLargePosition is
     * called.
     */
    public PinnedLargeGalleryLayoutManager(float factor, int rows, int columns) {
        if (factor >= 1 || factor <= 0) {
            throw new RuntimeException("factor 只能在0~~1之间取值");
        }
        this.rows = rows;
        this.columns = columns;
        onePageSize = rows * columns;
        this.mfactor = factor;
        this.fixedFactor = true;
    }

    /**
     * With this constructor mfactor is recomputed on each layout from the small window sizes, or
     * from the cell width when smallWindowHeight is 0.
     */
    public PinnedLargeGalleryLayoutManager(int smallWindowWidth, int smallWindowHeight, int rows, int columns, int largePosition) {
        this.largePosition = largePosition;
        this.rows = rows;
        this.columns = columns;
        onePageSize = rows * columns;
        this.smallWindowWidth = smallWindowWidth;
        this.smallWindowHeight = smallWindowHeight;
    }


    public int getLargePosition() {
        return largePosition;
    }

    /**
     * Only stores the position; frames change when onLayoutChildren next runs.
     */
    public void setLargePosition(int largePosition) {
        this.largePosition = largePosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A positive drag that would pass pageSize * pageWidth becomes zero or negative in
        // checkPlack before clamping.
        if (dx > 0) {
            dx = checkPlack(dx);
        }
        detachAndScrapAttachedViews(recycler);
        //实际要滑动的距离
        int travel = dx;
        //限制在左右边界内
        if (offsetX + dx > (pageSize - 1) * pageWidth) {
            travel = (pageSize - 1) * pageWidth - offsetX;
        } else if (offsetX + dx < 0) {
            travel = -offsetX;
        }
        //将水平方向的偏移量+travel
        offsetX += travel;
        Log.i(TAG, "滑动距离:" + dx + "  计算距离:" + travel + " 移动距离:" + offsetX);
        offsetChildrenHorizontal(-travel);
        recycleAndFillItems(recycler, state);
        return travel;
    }

    /**
     * 边界检测
     */
    private int checkPlack(int dx) {
        // Keeps dx unless the current or resulting offset passes pageSize * pageWidth; then it
        // returns (pageSize - 1) * pageWidth - offsetX, capped at 0.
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
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        if (state.isPreLayout()) {
            return;
        }

        itemWidth = getUsableWidth() / columns;
        // With fixedFactor the constructor's factor is kept even when the view size changes.
        if (fixedFactor) {
            // 使用构造时传入的 factor
        } else if (smallWindowHeight == 0) {
            mfactor = (float) itemWidth / getUsableHeight();
            mfactor = (1 - mfactor);
        } else {
            if (getUsableHeight() > getUsableWidth()) {
                mfactor = (float) smallWindowHeight / getUsableHeight();
            } else {
                mfactor = (float) smallWindowWidth / getUsableWidth();
            }
            mfactor = (1 - mfactor);
        }
        itemBiggerWidth = (int) (getUsableWidth() * mfactor);
        // The band height is kept for any row count, and the cells get the height left under it.
        itemBiggerHeight = (int) (getUsableHeight() * mfactor);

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
        pageSize = itemCount <= 1 ? 1 : (itemCount - 1) / columns;//滑动的页数
        // pageSize is the ceiling of (itemCount - 1) / columns, and at least 1; one item is left
        // out, the count the strip loses when an item is pinned.
        pageSize += itemCount > 1 ? ((itemCount - 1) % columns > 0 ? 1 : 0) : 0;

        for (int i = 0; i < itemCount; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            // The pinned item counts the left padding and one cell height as used, so it is
            // offered the usable width less the left padding again, and the usable height less one
            // cell height.
            if (i == largePosition) {
                measureChildWithMargins(child, getPaddingLeft(), itemHeight);
                int width = getDecoratedMeasuredWidth(child);
                int height = getDecoratedMeasuredHeight(child);
                Rect frame = allItemFrames.get(i);
                if (frame == null) {
                    frame = new Rect();
                }
                // Its frame is anchored at the padding corner in view coordinates and is never
                // shifted by offsetX.
                frame.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
                allItemFrames.put(i, frame);
            } else {
                measureChildWithMargins(child, itemWidthUsed, itemHeightUsed);
                int width = getDecoratedMeasuredWidth(child);
                int height = getDecoratedMeasuredHeight(child);
                Rect frame = allItemFrames.get(i);
                if (frame == null) {
                    frame = new Rect();
                }
                // Items after the pinned one move back one slot, so the strip has no gap:
                // largePosition 2 with itemWidth 100 puts items 0, 1, 3 and 4 at x 0, 100, 200 and
                // 300.
                int xAxis = (largePosition < 0 || i < largePosition ? i : i - 1) * itemWidth;
                frame.set(xAxis, itemBiggerHeight, xAxis + width, itemBiggerHeight + height);
                allItemFrames.put(i, frame);
            }
        }
        // The measured views are scrapped again so recycleAndFillItems adds back only what it
        // needs.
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
        // The visible window in strip coordinates: the usable width shifted right by offsetX.
        Rect displayFrame = new Rect(getPaddingLeft() + offsetX, getPaddingTop(), getWidth() - getPaddingLeft() - getPaddingRight() + offsetX, getHeight() - getPaddingTop() - getPaddingBottom());
        Rect childRect = new Rect();
        for (int i = 0; i < getItemCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            childRect.left = getDecoratedLeft(child);
            childRect.top = getDecoratedTop(child);
            childRect.right = getDecoratedRight(child);
            childRect.bottom = getDecoratedBottom(child);
            if (!Rect.intersects(displayFrame, childRect) && i == largePosition) {
                childRect.left = displayFrame.left;
                childRect.right = displayFrame.right;
            }
        }
        //将当前的所有的child  移除并缓存到 Scrap中
        removeAndRecycleAllViews(recycler);
        for (int i = 0; i < getItemCount(); i++) {
            Log.i(TAG, "循环迭代子项:" + i);
            // The pinned item is added on every pass whatever the offset; it is remeasured and its
            // frame is refreshed with the new size.
            if (i == largePosition) {
                Log.i(TAG, "当前子项:" + i + "处于可见状态\n");
                View scrap = recycler.getViewForPosition(i);
                addView(scrap);
                Rect frame = allItemFrames.get(i);
                measureChildWithMargins(scrap, getPaddingLeft(), itemHeight);
                int width = getDecoratedMeasuredWidth(scrap);
                int height = getDecoratedMeasuredHeight(scrap);
                frame.set(frame.left, getPaddingTop(), frame.left + width, getPaddingTop() + height);
                // Laid out without subtracting offsetX, which keeps it in place while the strip
                // scrolls.
                layoutDecorated(scrap, frame.left, frame.top, frame.right, frame.bottom);
            } else if (Rect.intersects(displayFrame, allItemFrames.get(i))) {
                Log.i(TAG, "当前子项:" + i + "处于可见状态\n");
                View scrap = recycler.getViewForPosition(i);
                addView(scrap);
                Rect frame = allItemFrames.get(i);
                measureChildWithMargins(scrap, itemWidthUsed, itemHeightUsed);
                layoutDecorated(scrap, frame.left - offsetX, frame.top, frame.right - offsetX, frame.bottom);
            }
        }
    }

    /**
     * 水平 遍历屏幕总scroll 长度
     */
    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // The range of itemCount - 1 cells equals the strip width when one item is pinned; the
        // extent is the whole view width.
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
