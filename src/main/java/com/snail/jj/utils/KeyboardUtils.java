/*
 * Reports the soft keyboard height by listening to global layout passes of the activity's decor
 * view. init registers the listener and dismiss removes it and drops the callback. On each layout
 * pass in between, the height is the gap between the root view's height and the bottom of the
 * visible window frame, minus a navigation bar height the caller may set. The callback fires only
 * when that height changes, and isKeyboardShow reads the last value.
 */
package com.snail.jj.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘高度：比较窗口可见区域与根视图高度的差值。
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int height);
    }

    /** 差值小于该比例（屏高）时视为键盘未弹出，避免把导航栏算作键盘 */
    private static final float MIN_RATIO = 0.15f;

    private final Activity mActivity;
    private View mRootView;
    private KeyboardHeightListener mListener;
    /**
     * Subtracted from every measured gap; it stays 0 unless setNavigationBarHeight is called.
     */
    private int mNavigationBarHeight;
    private int mKeyboardHeight;

    public KeyboardUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must be called before any measuring takes place. Until it runs, mRootView is null and
     * onGlobalLayout returns at once.
     */
    public KeyboardUtils init() {
        mRootView = mActivity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this;
    }

    public KeyboardUtils setKeyboardHeightListener(KeyboardHeightListener listener) {
        mListener = listener;
        return this;
    }

    public void setNavigationBarHeight(int height) {
        mNavigationBarHeight = height;
    }

    public boolean isKeyboardShow() {
        return mKeyboardHeight > 0;
    }

    public void dismiss() {
        if (mRootView != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        mListener = null;
    }

    @Override
    public void onGlobalLayout() {
        if (mRootView == null) {
            return;
        }
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = mRootView.getRootView().getHeight();
        int diff = screenHeight - visible.bottom - mNavigationBarHeight;
        // Example: with a screen height of 2000, visible.bottom of 1200 and no navigation bar,
        // diff is 800, which is above 300, so 800 is reported. With bottom at 1880, diff is 120,
        // below the threshold, so 0 is reported.
        int height = diff > screenHeight * MIN_RATIO ? diff : 0;
        // Repeated layout passes with the same keyboard state do not notify the listener again.
        if (height != mKeyboardHeight) {
            mKeyboardHeight = height;
            if (mListener != null) {
                mListener.onKeyboardHeightChanged(height);
            }
        }
    }
}
