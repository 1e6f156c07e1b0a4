/*
 * Snaps a RecyclerView to whole pages, where one page is the view's width or height along the axis
 * chosen in updateLayoutManger. The scroll listener adds up scroll deltas into offsetX and
 * offsetY. The touch listener records the offset where a gesture starts. When the finger lifts, or
 * the scroll goes idle, updateLayoutRefresh turns the distance moved into a synthetic velocity for
 * onFling. onFling picks the start page, or the page one step either side, and drives one shared
 * ValueAnimator that calls scrollBy toward that page's boundary. When the animation ends, page
 * changes and scroll state go to onPageChangeListener, and the reached offset becomes the next
 * start.
 */
package com.dalleto.webrtc.ui.adapter.layoutmanager.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PagingScrollHelper implements CommonScrollController {

    private static final String TAG = "PagingScrollHelper";
    private RecyclerView mRecyclerView = null;
    private PagingScrollHelper.MyOnScrollListener mOnScrollListener = new MyOnScrollListener();
    /**
     * These constants are also passed to canScrollHorizontally, where 1 tests scrolling toward the
     * end and -1 toward the start.
     */
    public static final int PAGE_DIRECT_PRE = 1;
    public static final int PAGE_DIRECT_NEXT = -1;

    private MyOnFlingListener mOnFlingListener = new MyOnFlingListener();

    /**
     * The offsets are the scroll position in pixels summed from onScrolled; the start values are
     * where the current gesture began or the last animation ended, and page math is measured from
     * them.
     */
    private int offsetY = 0;
    private int offsetX = 0;
    private int startY = 0;
    private int startX = 0;

    /**
     * 动画时长
     */
    private int animatorDuration = 250;

    onPageChangeListener mOnPageChangeListener;

    private ORIENTATION mOrientation = ORIENTATION.HORIZONTAL;
    /**
     * While true, the next animation that is not cancelled reports a page change even if the index
     * is unchanged; that report clears it.
     */
    private boolean isUpdateLayout = true;


    enum ORIENTATION {
        HORIZONTAL, VERTICAL,NULL
    }

    ValueAnimator mAnimator = null;

    /**
     * The last direction reported through onPageScrollState: PAGE_DIRECT_PRE, PAGE_DIRECT_NEXT or
     * 0.
     */
    int direct = 0;
    private boolean scrollState;

    private PagingScrollHelper.MyOnTouchListener mOnTouchListener = new PagingScrollHelper.MyOnTouchListener();
    /**
     * True when the next touch event begins a new gesture and should record the start offsets.
     */
    private boolean firstTouch = true;

    @Override
    public void setUpRecycleView(boolean attachTouch, RecyclerView recyclerView) {
        // A null view detaches this helper's listeners from the view set earlier;
        // clearOnScrollListeners removes every scroll listener on that view, not only this
        // helper's.
        if (recyclerView == null) {
            if (mRecyclerView != null) {
                mRecyclerView.clearOnScrollListeners();
                mRecyclerView.setOnFlingListener(null);
                mRecyclerView.setOnTouchListener(null);
            }
            return;
        }
        this.mRecyclerView = recyclerView;
        // The fling listener is installed even when attachTouch is false, so RecyclerView flings
        // always become page animations.
        mRecyclerView.setOnFlingListener(mOnFlingListener);
        mRecyclerView.clearOnScrollListeners();
        if (attachTouch){
            mRecyclerView.addOnScrollListener(mOnScrollListener);
            mRecyclerView.setOnTouchListener(mOnTouchListener);
        }

        // The layout manager must already be set for the axis to be chosen; with none, the
        // previous axis and offsets are kept.
        updateLayoutManger();
    }

    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        return mOnScrollListener;
    }

    public void updateLayoutManger() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            // When both axes can scroll, vertical wins. Offsets and starts are zeroed because
            // positions collected for the old layout no longer map to its pages.
            if (layoutManager.canScrollVertically()) {
                mOrientation = ORIENTATION.VERTICAL;
            } else if (layoutManager.canScrollHorizontally()) {
                mOrientation = ORIENTATION.HORIZONTAL;
            }else {
                mOrientation = ORIENTATION.NULL;
            }
            if (mAnimator != null){
                mAnimator.cancel();
            }
            startX = startY = 0;
            offsetX = offsetY = 0;
            isUpdateLayout = true;
        }

    }
    @Override
    public void reset(){
        startY = startX = 0;
        offsetY = offsetX = 0;
    }
    /**
     * 获取页数
     */
    public int getPageCount() {
        if (mRecyclerView == null)return 0;
        if (mOrientation == ORIENTATION.NULL){
            return 0;
        }
        if (mOrientation == ORIENTATION.VERTICAL && mRecyclerView.computeVerticalScrollExtent() != 0) {
            return mRecyclerView.computeVerticalScrollRange() / mRecyclerView.computeVerticalScrollExtent();
        } else if (mRecyclerView.computeHorizontalScrollExtent() != 0) {
            Log.i(TAG, "rang=" + mRecyclerView.computeHorizontalScrollRange() + " extent=" + mRecyclerView.computeHorizontalScrollExtent());
            return (mRecyclerView.computeHorizontalScrollRange() / mRecyclerView.computeHorizontalScrollExtent());
        }
        return 0;
    }

    /**
     * The index last sent through onPageChange; onAnimationEnd compares it against the current
     * index.
     */
    private int prePageIndex ;


    private void setPrePageIndex(int prePageIndex2){
        prePageIndex = prePageIndex2;
    }
    private int getPrePageIndex(){
        return prePageIndex;
    }

    /**
     * 直接滚到对应页数
     */
    public void scrollToPosition(int pageIndex) {
        // Without an animator yet, a fling of 1000 (0 for page 0) builds one and starts it toward
        // the neighbouring page. The code below then retargets it from the current offset to
        // pageIndex times the page size, so page 2 at width 1080 ends at 2160.
        if (mAnimator == null) {
            mOnFlingListener.onFling(pageIndex == 0 ? 0 : 1000, pageIndex == 0 ? 0 : 1000);
        }
        if (mAnimator != null) {
            int endValue = 0;
            int startValue = mOrientation == ORIENTATION.VERTICAL ? offsetY : offsetX;
            if (mOrientation == ORIENTATION.VERTICAL) {
                endValue = pageIndex * mRecyclerView.getHeight();
            } else {
                endValue = pageIndex * mRecyclerView.getWidth();
            }
            mAnimator.setIntValues(startValue, endValue);
            mAnimator.start();
        }
    }

    private boolean isAnimatorCancel;

    /**
     * 停止动画
     */
    private void cancelAnimation() {
        // Above API 23 only a running animation is cancelled; at 23 and below cancel is always
        // called. Either way the flag makes the end callback skip its page report.
        if (mAnimator == null){
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            if (mAnimator.isRunning()){
                mAnimator.cancel();
                isAnimatorCancel = true;
            }
        }else {
            mAnimator.cancel();
            isAnimatorCancel = true;
        }
    }

    /**
     * Turns the distance moved since the start into velocity 0 or ±1000. Vertically, with height
     * 1920, a move of -500 (within half) gives -1000, the previous page. A move of +1200 gives
     * 1000, and +500 gives 0, which snaps back. Horizontally, only a move beyond half the width in
     * the positive direction gives 1000: with width 1080, +600 advances, while -600 or +300 snaps
     * back to the start page.
     */
    private void updateLayoutRefresh() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        int vX = 0;
        int vY = 0;
        if ( mOrientation == ORIENTATION.VERTICAL && layoutManager.canScrollVertically()){// y轴支持滑动
            if ( Math.abs(offsetY - startY) <= mRecyclerView.getHeight() / 2  ) vY = offsetY - startY < 0 ? -1000 : 0;
            else vY = offsetY - startY < 0 ? 0 : 1000;
        }else if (layoutManager.canScrollHorizontally()){
            if ( Math.abs(offsetX - startX) > mRecyclerView.getWidth() / 2  ) vX = offsetX - startX < 0 ? 0 : 1000;
            else vX = 0;
        }

        Log.d(TAG, "PagingScrollHelper  ---------onScrollStateChanged--------  vX "+vX+"   vY "+vY);
        // The fling runs when vX or vY is ±1000, or whenever the manager scrolls.
        if(Math.abs(vX) == 1000 || Math.abs(vY) == 1000 || (layoutManager.canScrollHorizontally() || layoutManager.canScrollVertically())){
            mOnFlingListener.onFling(vX, vY);
        }

    }

    @Override
    public int getPageIndex(){
        if (mRecyclerView.getHeight() == 0 || mRecyclerView.getWidth() == 0) return 0;
        int pageIndex = 0;
        if (mOrientation == ORIENTATION.VERTICAL) {
            pageIndex = offsetY / mRecyclerView.getHeight();
            Log.e(TAG, "offsetY: " + offsetY + " 页码:" + pageIndex);
        } else {
            pageIndex = offsetX / mRecyclerView.getWidth();
            Log.e(TAG, "offsetX: " + offsetX + " 页码:" + pageIndex);
        }
        return pageIndex;
    }

    @Override
    public int getPreIndex() {
        return getPrePageIndex();
    }

    /**
     * Same division, but on the start offsets, so a fling moves relative to the page where the
     * gesture began, not where the finger is now.
     */
    private int getStartPageIndex(){
        if (mRecyclerView.getHeight() == 0 || mRecyclerView.getWidth() == 0) return 0;
        int pageIndex = 0;
        if (mOrientation == ORIENTATION.VERTICAL) {
            pageIndex = startY / mRecyclerView.getHeight();
        } else {
            pageIndex = startX / mRecyclerView.getWidth();
        }
        return pageIndex;
    }

    public class MyOnFlingListener extends RecyclerView.OnFlingListener {

        /**
         * The target page is the start page minus one, plus one or unchanged, by the sign of the
         * velocity on the active axis. A negative end is clamped to 0: start page 1, width 1080
         * and velocityX 1000 target 2160, animated from the current offsetX.
         */
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            Log.d(TAG, "PagingScrollHelper  ---------onFling--------");
            if(mOrientation == ORIENTATION.NULL){
                return false;
            }
            int currentPageIndex = getStartPageIndex();
            int nextPageX = currentPageIndex;
            int nextPageY = currentPageIndex;
            int endValue = 0;
            int startValue = 0;
            int pageSize = 0;
            if (mOrientation == ORIENTATION.VERTICAL) {
                startValue = offsetY;
                if (velocityY < 0) {
                    nextPageY = currentPageIndex - 1;
                } else if (velocityY > 0) {
                    nextPageY = currentPageIndex + 1;
                }
                pageSize = mRecyclerView.getHeight();
            } else {
                startValue = offsetX;
                if (velocityX < 0) {
                    nextPageX = currentPageIndex - 1;
                } else if (velocityX > 0) {
                    nextPageX = currentPageIndex + 1;
                }
                pageSize = mRecyclerView.getWidth();
            }
            int pageIndex;
            if (mOrientation == ORIENTATION.VERTICAL) {
                pageIndex = nextPageY;
            } else {
                pageIndex = nextPageX;
            }
            endValue = pageIndex * pageSize;

            if (endValue < 0) {
                endValue = 0;
            }
            if (mAnimator == null) {
                // The animator is built once and reused; its update and end listeners are
                // registered only here.
                mAnimator = new ValueAnimator();
                mAnimator = ValueAnimator.ofInt(startValue, endValue);
                mAnimator.setDuration(animatorDuration);
                // Each frame scrolls by the gap between the animated position and the current
                // offset, which onScrolled keeps in step with the real scroll.
                mAnimator.addUpdateListener(valueAnimator -> {
                    int animatedValue = (int) valueAnimator.getAnimatedValue();
                    if (mOrientation == ORIENTATION.VERTICAL) {
                        int moveY = animatedValue - offsetY;
                        if (mRecyclerView != null) {
                            mRecyclerView.scrollBy(0, moveY);
                        }
                    } else {
                        int moveX = animatedValue - offsetX;
                        if (mRecyclerView != null) {
                            mRecyclerView.scrollBy(moveX, 0);
                        }
                    }
                });
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A change is reported when the index differs from prePageIndex or
                        // isUpdateLayout is set. With prePageIndex 1 and offsetX 2160 at width
                        // 1080, index 2 triggers onPageChange(2) and stores 2. An unchanged index
                        // resets direct to 0 and reports only the stopped scroll state.
                        if (mOnPageChangeListener != null && !isAnimatorCancel) {
                            Log.d(TAG, "PagingScrollHelper  ---------onAnimationEnd--------   "+offsetX);
                            int pageCount = getPageCount();
                            int pageIndex = getPageIndex();
                            boolean isChangePage = Math.abs(getPrePageIndex() - pageIndex) > 0 || isUpdateLayout ? true : false;
                            Log.d(TAG, "pageCount: " + pageCount + " pageIndex:" + pageIndex + " isChangePage:" + isChangePage);
                            if (isChangePage) {
                                mOnPageChangeListener.onPageChange(getPageIndex());
                                mOnPageChangeListener.onPageScrollState(direct,false);
                                isChange = true;
                                // Clearing isScroll lets onScrolled report a direction again on
                                // the next move.
                                isScroll = false;
                                Log.d(TAG, "滑动空闲， 页面变化");
                                setPrePageIndex(pageIndex);
                                isUpdateLayout = false;
                            }else{
                                direct = 0;
                                isScroll = false;
                                mOnPageChangeListener.onPageScrollState(direct,false);
                            }
                        }
                        // Runs even after a cancel: the reached offsets become the start for the
                        // next gesture, and the flag is cleared so the next animation can report.
                        mRecyclerView.stopScroll();
                        startY = offsetY;
                        startX = offsetX;
                        isAnimatorCancel = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        // ValueAnimator calls this before onAnimationEnd, so setting the flag here
                        // makes that end callback skip the page report.
                        isAnimatorCancel = true;
                    }
                });
            } else {
                // The running animation is stopped before retargeting, so the new one starts from
                // wherever the scroll has reached.
                cancelAnimation();
                mAnimator.setIntValues(startValue, endValue);
            }

            // Zero velocity leaves the animator idle unless the offset is off the target, yet true
            // is still returned, which swallows RecyclerView's own fling.
            if (velocityX != 0 || velocityY != 0 || startValue != endValue) {
                // Cleared before starting so a flag left by cancelAnimation is dropped. That
                // happens when no end callback ran to clear it, and the flag would otherwise
                // suppress this animation's report.
                isAnimatorCancel = false;
                mAnimator.start();
            }
            return true;
        }


    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public interface onPageChangeListener {
        void onPageChange(int index);

        /**
         * isScrolling is true when onScrolled first detects a direction and false when an
         * animation ends.
         */
        void onPageScrollState(int direct, boolean isScrolling);
    }

    public class MyOnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Dragging stops a running page animation so the finger takes over, and going idle
            // snaps to a page.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mOrientation != ORIENTATION.NULL) {
                cancelAnimation();
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mOrientation != ORIENTATION.NULL) {
                updateLayoutRefresh();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Deltas from the animator's own scrollBy calls also pass through here, which keeps
            // the offsets matching the real position.
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

            Log.d(TAG, "onScrolled  dx   "+dx+"    dy   "+dy);
            if (layoutManager.canScrollHorizontally()) {
                offsetX += dx;
                if (mOnPageChangeListener != null){
                    // A leftward move reports PAGE_DIRECT_PRE only while the view can still scroll
                    // toward its end; otherwise direct becomes 0 and nothing is reported. isScroll
                    // then blocks further reports until an animation ends.
                    if (dx < 0 && direct != PAGE_DIRECT_PRE && !isScroll) {
                        direct = PAGE_DIRECT_PRE;
                        boolean isHasNext = !recyclerView.canScrollHorizontally(PAGE_DIRECT_PRE);
                        direct = isHasNext ? 0 : direct;
                        if(!isHasNext){
                            isScroll = true;
                            mOnPageChangeListener.onPageScrollState(direct,true);
                        }
                    }
                    if (dx > 0 && direct != PAGE_DIRECT_NEXT && !isScroll) {

                        // A rightward move reports PAGE_DIRECT_NEXT only while the view can still
                        // scroll toward its start; otherwise direct becomes 0.
                        boolean isHasNext = !recyclerView.canScrollHorizontally(PAGE_DIRECT_NEXT);
                        direct = isHasNext ? 0 : PAGE_DIRECT_NEXT;
                        if(!isHasNext){
                            isScroll = true;
                            mOnPageChangeListener.onPageScrollState(direct,true);
                        }
                    }
                    }
            }
            // Only the offset is kept on the vertical axis; no direction is reported.
            if (layoutManager.canScrollVertically()) {
                offsetY += dy;
            }
        }
    }
    boolean isChange;
    /**
     * True from the first direction report until an animation ends, so onScrolled reports each
     * direction once per gesture.
     */
    boolean isScroll;

    public class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d(TAG, "PagingScrollHelper ---------onTouch--------");

            // The first event of a gesture fixes the start offsets that updateLayoutRefresh and
            // getStartPageIndex measure from.
            if (firstTouch){
                firstTouch = false;
                startY = offsetY;
                startX = offsetX;
            }
            // Up or cancel re-arms the start capture and snaps right away instead of waiting for
            // the idle state.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                firstTouch = true;
                if (mOrientation != ORIENTATION.NULL){
                    updateLayoutRefresh();
                }
            }
            // Returning false lets the RecyclerView still receive and handle every touch event.
            return false;
        }
    }
}
