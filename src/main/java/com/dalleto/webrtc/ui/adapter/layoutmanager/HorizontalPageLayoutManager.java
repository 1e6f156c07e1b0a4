/*
 * Item i goes to page i / (rows * columns) and, within it, to row inPage / columns and column
 * inPage % columns, each cell being one column's and one row's share of the padded area.
 * onLayoutChildren works out the page count and total width and clamps offsetX; layoutVisible
 * places only cells overlapping the view; scrollHorizontallyBy clamps the offset and lays out
 * again.
 */
package com.dalleto.webrtc.ui.adapter.layoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out as pages of rows x columns, page after page from left to right; scrolls
 * horizontally when allowed.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {
    private final int rows;
    private final int columns;
    private int offsetX;
    private int totalWidth;
    private boolean canScrollHorizontally = true;

    public HorizontalPageLayoutManager(int rows, int columns) {
        // Values below 1 become 1, so the divisions by rows, columns and page size never hit zero.
        this.rows = Math.max(rows, 1);
        this.columns = Math.max(columns, 1);
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Only the offset is cleared; views move at the next layout pass.
     */
    public void reset() {
        offsetX = 0;
    }

    public void setCanScrollHorizontally(boolean canScrollHorizontally) {
        this.canScrollHorizontally = canScrollHorizontally;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    private int usableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int usableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        if (count == 0) {
            offsetX = 0;
            totalWidth = 0;
            return;
        }
        int pageSize = rows * columns;
        // Rounds up: 10 items in 2 x 3 pages give (10 + 5) / 6 = 2 pages.
        int pages = (count + pageSize - 1) / pageSize;
        totalWidth = pages * usableWidth();
        // Pulls offsetX back within the pages after items go or the width changes; with 2 pages of
        // 1080, an offset of 2500 becomes 1080.
        offsetX = Math.max(0, Math.min(offsetX, totalWidth - usableWidth()));
        layoutVisible(recycler);
    }

    private void layoutVisible(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int pageSize = rows * columns;
        int itemWidth = usableWidth() / columns;
        int itemHeight = usableHeight() / rows;
        for (int i = 0; i < getItemCount(); i++) {
            int page = i / pageSize;
            int inPage = i % pageSize;
            // Example: 2 x 3 cells, width 1080, no padding, itemWidth 360; item 7 is page 1,
            // inPage 1, so left = 1080 + 360 - offsetX.
            int left = getPaddingLeft() + page * usableWidth() + (inPage % columns) * itemWidth - offsetX;
            int top = getPaddingTop() + (inPage / columns) * itemHeight;
            if (left + itemWidth <= 0 || left >= getWidth()) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            // The space outside one cell is passed as used, leaving each child at most one cell.
            measureChildWithMargins(view, usableWidth() - itemWidth, usableHeight() - itemHeight);
            layoutDecorated(view, left, top, left + itemWidth, top + itemHeight);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontally;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The inner max(0, ...) keeps the upper limit from going negative when there are no pages.
        int target = Math.max(0, Math.min(offsetX + dx, Math.max(0, totalWidth - usableWidth())));
        // Returning less than dx at an edge tells RecyclerView the rest was not scrolled.
        int consumed = target - offsetX;
        offsetX = target;
        layoutVisible(recycler);
        return consumed;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return totalWidth;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return usableWidth();
    }
}
