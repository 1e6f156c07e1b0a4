/*
 * Callback contract through which a swipe list view reports rows opening, closing and moving,
 * clicks on a row's front or back view, dismissed positions, reaching the first or last item, and
 * choice-mode changes; onChangeSwipeMode returns a swipe mode for the given position.
 */
package com.snail.jj.widget.swipelistview;

public interface SwipeListViewListener {
    public void onOpened(int position, boolean toRight);

    public void onClosed(int position, boolean fromRight);

    public void onListChanged();

    public void onMove(int position, float x);

    public void onStartOpen(int position, int action, boolean right);

    public void onStartClose(int position, boolean right);

    public void onClickFrontView(int position);

    public void onClickBackView(int position);

    public void onDismiss(int[] reverseSortedPositions);

    public void onFirstListItem();

    public void onLastListItem();

    public void onChoiceChanged(int position, boolean selected);

    public void onChoiceStarted();

    public void onChoiceEnded();

    public int onChangeSwipeMode(int position);
}
