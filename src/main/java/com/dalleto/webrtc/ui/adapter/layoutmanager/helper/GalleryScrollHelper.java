/*
 * Turns horizontal swipes and double taps on a RecyclerView into calls on a MoveGalleryListener.
 * setUpRecycleView must run first. It stores the view, takes its GalleryLayoutManager, and
 * attaches the touch listener only when asked. The touch listener compares each touch's y with
 * that manager's itemBiggerHeight. A down at or above it claims the gesture, and the matching up
 * becomes a swipe or a counted tap. The static isScrolling flag is shared by every instance and
 * records where the last down landed; the paging methods required by CommonScrollController return
 * fixed values.
 */
package com.dalleto.webrtc.ui.adapter.layoutmanager.helper;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.dalleto.webrtc.ui.adapter.layoutmanager.GalleryLayoutManager;

public class GalleryScrollHelper implements CommonScrollController{


    private static final String TAG = "GalleryScrollHelper";

    private MoveGalleryListener moveGalleryListener;
    private GalleryLayoutManager galleryLayoutManager;
    private RecyclerView mRecyclerView = null;

    private GalleryScrollHelper.MyOnTouchListener mOnTouchListener = new GalleryScrollHelper.MyOnTouchListener();

    private int offsetY = 0;
    private int offsetX = 0;

    int startY = 0;
    int startX = 0;


    private ValueAnimator mAnimator = null;

    private boolean isDragging = true;

    private GalleryScrollHelper.ORIENTATION mOrientation = ORIENTATION.HORIZONTAL;

    public enum ORIENTATION {
        HORIZONTAL, VERTICAL,NULL
    };

    private int TouchSlop;

    static boolean isScrolling;



    public GalleryScrollHelper(MoveGalleryListener moveGalleryListener){
        this.moveGalleryListener = moveGalleryListener;
    }

    @Override
    public void setUpRecycleView(boolean attachTouch,final RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        this.mRecyclerView = recyclerView;
        // The layout manager must be a GalleryLayoutManager, because the cast is unchecked and the
        // touch listener reads its itemBiggerHeight on every down and up.
        galleryLayoutManager = (GalleryLayoutManager) mRecyclerView.getLayoutManager();
        ViewConfiguration configuration = ViewConfiguration.get(mRecyclerView.getContext());
        TouchSlop = configuration.getScaledTouchSlop();
        if (attachTouch) {
            // 设置 翻页监听
            recyclerView.setOnTouchListener(mOnTouchListener);
        }
    }

    /**
     * Returns the static flag set on each down: false when the down fell in the region tested by
     * isLargetViewRect, true otherwise, and false before any touch.
     */
    public static boolean isLargeViewRect(){
        return isScrolling;
    }

    @Override
    public void reset() {}

    /**
     * This helper does no paging, so there is no scroll listener, the page index is the constant
     * -1 and the previous index is 0.
     */
    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        return null;
    }

    @Override
    public int getPageIndex() {
        return -1;
    }

    @Override
    public int getPreIndex() {
        return 0;
    }

    public interface MoveGalleryListener{
        void onMoveNext(boolean isForward);

        void doubleClick();
    }

    public class MyOnTouchListener implements View.OnTouchListener {

        /**
         * Tap state lives in this single listener, so a double click needs both taps to reach the
         * same helper.
         */
        private long lastClickTime = 0;
        private long count;
        float downX;
        float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float upX = 0;
            switch (event.getAction()){
                case  MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // Returning true here makes the view deliver the rest of this gesture,
                    // including the up, to this listener; outside the region false lets the
                    // RecyclerView handle the touch normally.
                    if (isLargetViewRect(downY)){
                        isScrolling = false;
                        return true;
                    }
                    isScrolling = true;
                    break;

                case  MotionEvent.ACTION_UP:
                    upX = event.getX();

                    if (isLargetViewRect(event.getY())){
                        // A horizontal travel over 10 px counts as a swipe: down 100, up 40 gives
                        // 60, and since downX > upX it reports onMoveNext(true); a rightward swipe
                        // reports false.
                        if (Math.abs(downX - upX) > 10f) {
                            if (downX < upX) {
                                if(moveGalleryListener != null) moveGalleryListener.onMoveNext(false);
                            } else {
                                if(moveGalleryListener != null) moveGalleryListener.onMoveNext(true);
                            }

                        } else {
                            // Each short tap increments count; from the second tap on, a gap under
                            // 500 ms fires doubleClick and resets count. Taps at t=0 and t=300
                            // fire it; at t=0 and t=700 the count stays at 2, so the next quick
                            // tap fires.
                            count ++;
                            long currentTime = System.currentTimeMillis();
                            if (count >= 2) {
                                if (currentTime - lastClickTime < 500){
                                    if(moveGalleryListener != null) moveGalleryListener.doubleClick();
                                    count = 0;
                                }
                            }
                            lastClickTime = currentTime;
                        }
                        return true;

                    }
                    break;
            }


            return false;
        }

        /**
         * True when y, in the view's own pixels, is at most itemBiggerHeight: with 600, y=599 or
         * y=600 is true and y=601 is false.
         */
        private boolean isLargetViewRect(float y){

            if (y > galleryLayoutManager.itemBiggerHeight){
                return  false;
            }

            return true;
        }
    }


}
