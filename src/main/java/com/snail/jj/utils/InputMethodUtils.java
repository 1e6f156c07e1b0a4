/*
 * Shows and hides the soft keyboard through the system InputMethodManager. Hiding needs only a
 * view's window token; the Activity overload uses the focused view and falls back to the decor
 * view. show waits SHOW_DELAY ms by posting showFast on the view itself, and showFast gives the
 * view focus before it asks the input method to show.
 */
package com.snail.jj.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示/隐藏工具。
 */
public class InputMethodUtils {

    /** 等待输入框完成布局后再弹出键盘的延时 */
    private static final long SHOW_DELAY = 200;

    public static void hide(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = getImm(view.getContext());
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // The decor view has the same window token as the rest of the window, so hiding still
        // works when nothing is focused.
        hide(focus != null ? focus : activity.getWindow().getDecorView());
    }

    /** 输入框获取焦点，布局完成后弹出键盘 */
    public static void show(final View view) {
        if (view == null) {
            return;
        }
        // The post runs on the view's message queue, so showFast runs on the UI thread once the
        // delay has passed.
        view.postDelayed(() -> showFast(view), SHOW_DELAY);
    }

    /** 立即弹出键盘 */
    public static void showFast(View view) {
        if (view == null) {
            return;
        }
        // Focus is set up before the request because the keyboard is shown for this view as its
        // input target.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = getImm(view.getContext());
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager getImm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
