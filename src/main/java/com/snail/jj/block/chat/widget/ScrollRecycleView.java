/*
 * Makes a RecyclerView that always runs its normal touch handling first, then passes each event to
 * an optional external OnTouchListener and logs down, move and up. The value it returns is the
 * isItemTouch flag, which callers set through setItemTouch, not the result of the base dispatch.
 * ACTION_UP clears that flag.
 */
package com.snail.jj.block.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollRecycleView extends RecyclerView {
    final String TAG = ScrollRecycleView.class.getSimpleName();
    private View.OnTouchListener touchListener;
    private boolean isItemTouch;

    public ScrollRecycleView(@NonNull Context context) {
        super(context);
    }

    public ScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The base result is ignored, so children and scrolling see the event before the listener
        // does.
        super.dispatchTouchEvent(ev);
        if (touchListener != null) {
            // The listener's return value is discarded, so it can observe events but cannot
            // consume them.
            touchListener.onTouch(this, ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "----------ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "----------ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "----------ACTION_UP");
                isItemTouch = false;
                break;
            default:
                break;
        }
        // If this returns false for ACTION_DOWN, the framework treats the gesture as not taken and
        // does not send this view the rest of it.
        return isItemTouch;
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public void setItemTouch(boolean itemListCloseable) {
        isItemTouch = itemListCloseable;
    }
}
