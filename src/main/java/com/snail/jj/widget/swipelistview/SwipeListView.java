/*
 * A ListView whose rows can be swiped left to reveal a back view. Each row needs a child with id
 * R.id.front, which slides left by the row width minus offsetLeft when the row opens.
 * onInterceptTouchEvent records the down point, row position and front view, and claims the
 * gesture once horizontal travel beats both touch slop and vertical travel. onTouchEvent then
 * drags the front view, and on release animates it open or shut at the halfway mark. One open row
 * is tracked in mOpenedPosition, swiping another row closes it first, taps go to the front or back
 * callbacks, and listener positions exclude header views.
 */
package com.snail.jj.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.snail.jj.R;

/**
 * 可左滑露出操作区的列表。每行包含 id 为 R.id.front（前景）与 R.id.back（背景操作区）的两个 View：
 * 向左滑动超过一半时前景左移打开，露出背景；点击前景/背景分别回调 onClickFrontView/onClickBackView。
 * offsetLeft 为打开后前景仍露出的宽度。
 */
public class SwipeListView extends ListView {

    private SwipeListViewListener mListener;
    /**
     * Width in pixels of the front view left showing when a row is open; 0 slides it fully away.
     */
    private int mOffsetLeft;
    private final int mTouchSlop;

    /**
     * Adapter position, headers included, of the row under the last down event, or
     * INVALID_POSITION.
     */
    private int mDownPosition = INVALID_POSITION;
    /**
     * Front view of that row; null when the touch missed a row with an R.id.front child, which
     * turns off swiping and taps for that gesture.
     */
    private View mDownFront;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /**
     * Adapter position of the open row; closeOpenedItems resets it.
     */
    private int mOpenedPosition = INVALID_POSITION;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        mListener = listener;
    }

    public void setOffsetLeft(int offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    /** 关闭所有已打开的行 */
    public void closeOpenedItems() {
        // Only attached rows are checked; any that are translated animate back to 0 over 150 ms.
        for (int i = 0; i < getChildCount(); i++) {
            View front = getChildAt(i).findViewById(R.id.front);
            if (front != null && front.getTranslationX() != 0) {
                front.animate().translationX(0).setDuration(150).start();
            }
        }
        if (mOpenedPosition != INVALID_POSITION && mListener != null) {
            // Reports the header-adjusted position of the row that was open, with fromRight always
            // false.
            mListener.onClosed(mOpenedPosition - getHeaderViewsCount(), false);
        }
        mOpenedPosition = INVALID_POSITION;
    }

    private int openDistance(View row) {
        // E.g. a 1080 px row with offsetLeft 200 opens by 880 px; the result is 0 if offsetLeft
        // exceeds the width.
        return Math.max(0, row.getWidth() - mOffsetLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                // pointToPosition gives an adapter position, so subtracting the first visible
                // position gives the child index.
                View row = mDownPosition == INVALID_POSITION ? null : getChildAt(mDownPosition - getFirstVisiblePosition());
                mDownFront = row == null ? null : row.findViewById(R.id.front);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // Claims only a mostly horizontal move beyond slop; returning true sends later
                // events to onTouchEvent and cancels the child's touch.
                if (mDownFront != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    if (mOpenedPosition != INVALID_POSITION && mOpenedPosition != mDownPosition) {
                        closeOpenedItems();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Everything else goes through ListView's normal interception so vertical scrolling still
        // works.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The same swipe test runs for gestures that reach onTouchEvent without being intercepted;
        // a synthetic cancel ends ListView's own scroll and press handling before the swipe takes
        // over.
        if (!mSwiping && mDownFront != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
                if (mOpenedPosition != INVALID_POSITION && mOpenedPosition != mDownPosition) {
                    closeOpenedItems();
                }
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (!mSwiping || mDownFront == null) {
            // A tap on a row goes to handleTap, and ListView then gets a cancel instead of the up,
            // so it does not also handle the touch as its own click.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDownFront != null && isTap(ev) && handleTap(ev)) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            return super.onTouchEvent(ev);
        }
        // The row is taken to be the front view's direct parent.
        View row = (View) mDownFront.getParent();
        int distance = openDistance(row);
        boolean opened = mOpenedPosition == mDownPosition;
        // An open row starts at -distance, so dragging right closes it and dragging left is
        // clamped.
        float base = opened ? -distance : 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Translation stays within -distance..0: with distance 880 on an open row, a 300
                // px drag right gives -580.
                float x = Math.max(-distance, Math.min(0, base + ev.getX() - mDownX));
                mDownFront.setTranslationX(x);
                if (mListener != null) {
                    mListener.onMove(mDownPosition - getHeaderViewsCount(), x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens only if more than half is exposed: with distance 880, -441 opens and -440
                // closes.
                boolean open = -mDownFront.getTranslationX() > distance / 2f;
                mDownFront.animate().translationX(open ? -distance : 0).setDuration(150).start();
                if (open) {
                    mOpenedPosition = mDownPosition;
                    if (mListener != null) {
                        mListener.onOpened(mDownPosition - getHeaderViewsCount(), false);
                    }
                } else if (opened) {
                    mOpenedPosition = INVALID_POSITION;
                    if (mListener != null) {
                        mListener.onClosed(mDownPosition - getHeaderViewsCount(), false);
                    }
                }
                mSwiping = false;
                return true;
            default:
                return true;
        }
    }

    private boolean isTap(MotionEvent ev) {
        // Both axes must stay strictly within slop.
        return Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop;
    }

    private boolean handleTap(MotionEvent ev) {
        if (mListener == null || mDownPosition == INVALID_POSITION) {
            return false;
        }
        int position = mDownPosition - getHeaderViewsCount();
        View row = (View) mDownFront.getParent();
        // Converts the list X into row coordinates and tests it against the front view's
        // translated bounds.
        float xInRow = ev.getX() - row.getLeft();
        boolean onFront = xInRow >= mDownFront.getLeft() + mDownFront.getTranslationX()
                && xInRow <= mDownFront.getRight() + mDownFront.getTranslationX();
        if (onFront) {
            // Tapping a front view while a row is open only closes rows and reports no front
            // click.
            if (mOpenedPosition != INVALID_POSITION) {
                closeOpenedItems();
            } else {
                mListener.onClickFrontView(position);
            }
        } else {
            // A tap outside the translated front view lands on the revealed back area and reports
            // a back-view click.
            mListener.onClickBackView(position);
        }
        return true;
    }
}
