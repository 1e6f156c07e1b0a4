/*
 * A horizontal pager. onMeasure sizes every child to exactly the container's width and height, and
 * onLayout places visible children side by side, so page n begins at scrollX n*width. Dragging
 * moves the content with scrollBy. On lift, the target page comes from fling velocity or the
 * nearest half-page, and snapToScreen starts a Scroller animation that computeScroll advances one
 * frame at a time. mCurScreen is the shared page index, and listeners hear about it only when
 * snapToScreen changes it.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向分页容器：每个子 View 占满一页，左右滑动翻页（如表情面板）。
 */
public class ScrollLayout extends ViewGroup {

    public interface OnScreenChangeListener {
        void onScreenChange(int currentScreen);
    }

    /**
     * Fling threshold in pixels per second, compared with the velocity computed over 1000 ms on
     * lift; it is not scaled by screen density.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    /**
     * Index of the page the layout is on or heading to; only snapToScreen changes it.
     */
    private int mCurScreen;
    /**
     * X of the previous move event; each move scrolls by the difference from the current X.
     */
    private float mLastMotionX;
    /**
     * X of the down event, compared with touch slop when deciding whether to intercept.
     */
    private float mDownX;
    private boolean mDragging;
    private final List<OnScreenChangeListener> mListeners = new ArrayList<>();

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addOnScreenChangeListener(OnScreenChangeListener listener) {
        mListeners.add(listener);
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    public int getPageCount() {
        return getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Re-applies the page offset after a size change so the current page stays aligned, e.g.
        // page 2 at width 1080 scrolls to 2160.
        scrollTo(mCurScreen * width, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right at their measured widths; GONE children take no space.
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int w = child.getMeasuredWidth();
                child.layout(left, 0, left + w, child.getMeasuredHeight());
                left += w;
            }
        }
    }

    public void snapToScreen(int whichScreen) {
        if (getChildCount() == 0) {
            return;
        }
        // Clamps out-of-range targets, e.g. -1 becomes 0, and 7 with 3 pages becomes 2.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Distance from the current scroll to the target page's left edge. The duration is set to
        // its absolute value, one millisecond per pixel, so 540 px left to travel animates for 540
        // ms.
        int delta = whichScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        // Listeners fire when the snap starts, not when the animation ends, and not at all if the
        // target is already the current page.
        if (whichScreen != mCurScreen) {
            mCurScreen = whichScreen;
            for (OnScreenChangeListener l : mListeners) {
                l.onScreenChange(mCurScreen);
            }
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs; each frame jumps to the
        // interpolated position and schedules another draw, which calls computeScroll again.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                // A touch that lands while a snap is still animating is intercepted at once, so
                // the user can catch the page mid-flight.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Interception starts only after horizontal travel from the down point exceeds
                // touch slop; vertical travel is not checked.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                }
                break;
            default:
                // Up, cancel and other actions clear the drag flag so the next gesture starts
                // undecided.
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily for each gesture and released on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running snap so the finger takes over from the current position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta and scrolls toward the next page;
                // the drag is not clamped, so it can overshoot the first or last page until lift.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // Positive velocity means the finger moved right: a fast right fling goes to the
                // previous page, a fast left fling to the next. Flings at either end fall through
                // to the nearest-page rule.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    // Rounds to the nearest page: at width 1080 and scrollX 1700, (1700+540)/1080
                    // = 2. max(1, ...) avoids division by zero before layout.
                    int width = Math.max(1, getWidth());
                    snapToScreen((getScrollX() + width / 2) / width);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
            default:
                break;
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }
}
