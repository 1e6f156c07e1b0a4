/*
 * Snaps a floating item that is moved by scrolling a RecyclerView to the nearer edge once a drag
 * ends. Scroll callbacks accumulate the item's position in offsetX/offsetY, and a touch-down
 * records the gesture's start position. When scrolling turns idle, updateLayout picks an edge from
 * the displacement and calls the fling listener directly, which drives a ValueAnimator that
 * scrolls the list toward that edge. setUpRecycleView must run first, and the layout manager must
 * implement FloattingParamsProtoc; updateLayoutManger sets the axis and clears the tracked
 * positions.
 */
package com.dalleto.webrtc.ui.adapter.layoutmanager.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class AdsorbScrollHelper implements CommonScrollController {
    /**
     * Taken from the RecyclerView's layout manager; supplies the floating item's size, its attach
     * offsets and the drag hit test.
     */
    private FloattingParamsProtoc floattingParamsProtoc;
    private static final String TAG = "AdsorbScrollHelper";
    private RecyclerView mRecyclerView = null;
    private MyOnScrollListener mOnScrollListener = new MyOnScrollListener();
    private MyOnFlingListener mOnFlingListener = new MyOnFlingListener();
    private MyOnTouchListener mOnTouchListener = new MyOnTouchListener();
    /**
     * Current item position on each axis, built from negated scroll deltas and seeded from the
     * attach offset on the first scroll.
     */
    private int offsetY = 0;
    private int offsetX = 0;
    /**
     * Position at the start of the current gesture; updateLayout measures displacement from here.
     */
    int startY = 0;
    int startX = 0;
    onScrollChangeListener onScrollChangeListener;
    private int touchSlop;
    /**
     * Last floating size read from the layout manager, returned when no interface is bound.
     */
    private int floattingWindowWidth;
    private int floattingWindowHeight;

    public interface onScrollChangeListener {
        void onScrollState(boolean scrollState);
    }

    public void setOnScrollChangeListener(onScrollChangeListener l) {
        onScrollChangeListener = l;
    }

    public enum ORIENTATION {
        HORIZONTAL, //水平
        VERTICAL,   //垂直
        NULL        //空
    }

    /**
     * Set on the first onScrolled so the offsets are seeded from the attach offset only once.
     */
    private boolean isInitStatus;
    private ValueAnimator mAnimator = null;
    /**
     * Gates scroll tracking, touch tracking and snapping; starts true and is changed only by
     * checkDragAttachWindow.
     */
    private boolean isDragging = true;
    private ORIENTATION mOrientation = ORIENTATION.HORIZONTAL;  //这里只有水平、垂直和空

    /**
     * Edge chosen by updateLayout; onFling moves to the far edge only when the velocity sign
     * agrees with this flag.
     */
    private boolean isLeftAttached = true;
    private boolean isTopAttached = true;

    @Override
    public int getPageIndex() {
        // Always -1; this helper tracks no page.
        return -1;
    }

    @Override
    public int getPreIndex() {
        return 0;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setUpRecycleView(boolean addListener, RecyclerView recyclerView) {
        // A null view is ignored, leaving the helper unbound.
        if (recyclerView == null) return;
        mRecyclerView = recyclerView;
        // Throws ClassCastException if the layout manager does not implement
        // FloattingParamsProtoc.
        floattingParamsProtoc = (FloattingParamsProtoc) mRecyclerView.getLayoutManager();
        touchSlop = ViewConfiguration.get(mRecyclerView.getContext()).getScaledTouchSlop();
        if (addListener) {
            recyclerView.addOnScrollListener(mOnScrollListener);
            // Replaces any touch listener already set on the view.
            recyclerView.setOnTouchListener(mOnTouchListener);
        }
        updateLayoutManger(ORIENTATION.HORIZONTAL);
    }

    /**
     * Needs setUpRecycleView to have bound a view; without a layout manager the orientation is
     * left unchanged. Cancelling the animator stops a pending snap before the positions are
     * zeroed.
     */
    public void updateLayoutManger(ORIENTATION orientation) {
        if (mRecyclerView.getLayoutManager() != null) {
            mOrientation = orientation;

            if (mAnimator != null) {
                mAnimator.cancel();
            }

            startX = 0;
            startY = 0;
            offsetX = 0;
            offsetY = 0;
        }
    }

    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        return mOnScrollListener;
    }

    /**
     * 根据偏移量判断吸附边，并触发吸附动画
     */
    private void updateLayout() {
        // Threshold is half the view minus half the item. Width 1080 and item 200 give 440:
        // starting at the left edge, a 300 px drag right stays left, while a 500 px drag attaches
        // right.
        if (mOrientation == ORIENTATION.VERTICAL) {                  // 垂直
            int deltaY = offsetY - startY;
            boolean isExceedQuarter = Math.abs(deltaY) > mRecyclerView.getHeight() / 2 - getFloattingHeight() / 2;
            if (deltaY >= 0) {
                if (!isExceedQuarter) {
                    isTopAttached = true;
                } else {
                    isTopAttached = false;
                }
            } else {
                if (!isExceedQuarter) {
                    isTopAttached = false;
                } else {
                    isTopAttached = true;
                }
            }
            // Only the sign of these velocities matters to onFling.
            mOnFlingListener.onFling(0, isTopAttached ? -1000 : 1000);
        } else {
            int deltaX = offsetX - startX;
            //根据偏移量判断吸附边
            boolean isExceedQuarter = Math.abs(deltaX) > mRecyclerView.getWidth() / 2 - getFloattingWidth() / 2;
            if (deltaX >= 0) {
                Log.i(TAG, "---------onScrollStateChanged--------右滑滚动------------是否右吸附:" + isLeftAttached + " startX:" + startX + " offsetX:" + offsetX);
                if (!isExceedQuarter) {
                    isLeftAttached = true;
                } else {
                    isLeftAttached = false;
                }
            } else {
                Log.i(TAG, "---------onScrollStateChanged--------左滑滚动------------是否左吸附:" + isLeftAttached + " startX:" + startX + " offsetX:" + offsetX);
                if (!isExceedQuarter) {
                    isLeftAttached = false;
                } else {
                    isLeftAttached = true;
                }
            }

            mOnFlingListener.onFling(isLeftAttached ? -1000 : 1000, 0);
        }
    }

    /**
     * Returns the layout manager's current width and caches it.
     */
    private int getFloattingWidth() {
        if (floattingParamsProtoc != null) {
            int floattingWidth = floattingParamsProtoc.getFloattingWidth();
            if (floattingWidth != floattingWindowWidth) {
                floattingWindowWidth = floattingWidth;
            }
        }
        return floattingWindowWidth;
    }

    private int getFloattingHeight() {
        if (floattingParamsProtoc != null) {
            int floattingHeight = floattingParamsProtoc.getFloattingHeight();
            if (floattingHeight != floattingWindowHeight) {
                floattingWindowHeight = floattingHeight;
            }
        }
        return floattingWindowHeight;
    }

    /**
     * Leaves isDragging unchanged when no interface is bound.
     */
    private void checkDragAttachWindow(float x, float y) {
        //防误触，判断是否可拖拽
        if (floattingParamsProtoc != null) {
            isDragging = floattingParamsProtoc.isDragging(x, y);
        }
    }

    /**
     * Same hit test as checkDragAttachWindow, but returns the result without storing it.
     */
    private boolean pointInRect(float x, float y) {
        return floattingParamsProtoc.isDragging(x, y);
    }

    public class MyOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Snapping runs only when scrolling comes to rest on a set axis while dragging is
            // allowed.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mOrientation != ORIENTATION.NULL && isDragging) {
                updateLayout();
            }
            if (onScrollChangeListener != null) {
                // Only non-idle states are reported, as true; false is reported when the snap
                // animation ends.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollChangeListener.onScrollState(true);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!isDragging) {
                return;
            }
            // Seeds the offsets so later deltas are measured from the item's attached position.
            if (!isInitStatus) {
                isInitStatus = true;
                offsetY = -floattingParamsProtoc.getAttachOffsetY();
                offsetX = -floattingParamsProtoc.getAttachOffsetX();
            }
            // Scrolling content by +dy moves the item by -dy, so the delta is subtracted.
            offsetY -= dy;
            offsetX -= dx;
        }
    }

    public class MyOnTouchListener implements View.OnTouchListener {

        private boolean firstTouch = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isDragging) {
                return false;
            }
            // Records the start only on the first ACTION_DOWN of a gesture; UP or CANCEL re-arms
            // it for the next one.
            if (firstTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
                firstTouch = false;
                startY = offsetY;
                startX = offsetX;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                firstTouch = true;
            }
            // Returning false lets the RecyclerView still handle the event.
            return false;
        }

    }

    public class MyOnFlingListener extends RecyclerView.OnFlingListener {

        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Returns false, declining the fling, when no axis is set or dragging is off.
            if (mOrientation == ORIENTATION.NULL || !isDragging) return false;
            int startPoint;//一开始滚动的偏移点
            int duration;
            int endPoint = 0;
            if (mOrientation == ORIENTATION.VERTICAL) {
                int height = mRecyclerView.getHeight();
                startPoint = offsetY;
                // When the velocity sign and the attached flag disagree, endPoint keeps its
                // default of 0, the start edge.
                if (velocityY < 0 && isTopAttached) {
                    Log.i(TAG, "---------onFling--------上吸附  可见高度:" + height);
                    endPoint = 0;
                } else if (velocityY > 0 && !isTopAttached) {
                    Log.i(TAG, "---------onFling--------下吸附  可见高度:" + height);
                    endPoint = height - getFloattingHeight();
                }
                // Travelling the full height takes 300 ms. For example, height 1920 and a move
                // from 500 to 0 give 500*300/1920 = 78 ms.
                duration = Math.abs(startPoint - endPoint) * 300 / height;
            } else {
                int width = mRecyclerView.getWidth();
                startPoint = offsetX;
                if (velocityX < 0 && isLeftAttached) {
                    Log.i(TAG, "---------onFling--------左吸附  可见宽度:" + width);
                    endPoint = 0;
                } else if (velocityX > 0 && !isLeftAttached) {
                    Log.i(TAG, "---------onFling--------右吸附  可见宽度:" + width);
                    endPoint = width - getFloattingWidth();
                }
                duration = Math.abs(startPoint - endPoint) * 300 / width;
            }
            // Clamps the target when the item is larger than the view.
            if (endPoint < 0) {
                endPoint = 0;
            }
            // The animator is built once with its listeners. Later flings cancel it and retarget
            // its values and duration.
            if (mAnimator == null) {
                mAnimator = new ValueAnimator().ofInt(startPoint, endPoint);
                mAnimator.setDuration(duration);
                mAnimator.addUpdateListener(animation -> {
                    // Each frame scrolls by offset minus value; onScrolled then subtracts that
                    // amount, so the offset lands on the animated value when the full scroll is
                    // applied.
                    int value = (int) animation.getAnimatedValue();
                    if (mOrientation == ORIENTATION.VERTICAL) {
                        int detalY = offsetY - value;
                        mRecyclerView.scrollBy(0, detalY);
                    } else {
                        int detalX = offsetX - value;
                        mRecyclerView.scrollBy(detalX, 0);
                    }
                });
                int finalEndPoint = endPoint;
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Halts any leftover scrolling, re-bases the start position for the next
                        // gesture and reports the end of scrolling.
                        mRecyclerView.stopScroll();
                        if (mOrientation == ORIENTATION.HORIZONTAL) {
                            startY = offsetY;
                            startX = finalEndPoint;
                        } else if (mOrientation == ORIENTATION.VERTICAL) {
                            startY = finalEndPoint;
                            startX = offsetX;
                        }
                        if (onScrollChangeListener != null) {
                            onScrollChangeListener.onScrollState(false);
                        }
                    }
                });
            } else {
                mAnimator.cancel();
                mAnimator.setIntValues(startPoint, endPoint);
                mAnimator.setDuration(duration);
            }
            // Starts the animation only when the current position differs from the recorded start;
            // otherwise it returns true without moving.
            if (startX != offsetX || startY != offsetY) {
                Log.i(TAG, "---------onFling--------执行动画: startPoint:" + startPoint + " endPoint:" + endPoint + " velocityX:" + velocityX + " velocityY:" + velocityY);
                mAnimator.start();
            }
            return true;
        }
    }
}
