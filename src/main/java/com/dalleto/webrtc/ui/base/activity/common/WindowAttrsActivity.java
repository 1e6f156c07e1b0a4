package com.dalleto.webrtc.ui.base.activity.common;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

/**
 * Sets the window up before the layout: no title, shown over the lock screen and keeping the
 * screen on when the subclass asks for it, plus any extra window flags it names.
 */
public abstract class WindowAttrsActivity extends TOActivity {

    @Override
    protected void preOnCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (isLockShow()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }
        if (isKeepScreenLight()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        int extra = addWindowAttrsExtends();
        if (extra != -1) {
            window.addFlags(extra);
        }
    }

    @Override
    protected void nextOnCreate(@Nullable Bundle savedInstanceState) {
    }

    protected boolean isLockShow() {
        return false;
    }

    protected boolean isKeepScreenLight() {
        return false;
    }

    /** Extra WindowManager.LayoutParams flags, or -1 for none. */
    protected int addWindowAttrsExtends() {
        return -1;
    }
}
