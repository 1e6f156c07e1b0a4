/*
 * Shows a draggable overlay window that hosts a web page whose URL arrives in the start intent.
 * The window has a title bar with a drag handle, a close button and a button that toggles between
 * a small and a big size. Both sizes come from the display metrics of the helper's context, as 40%
 * and 85% of the screen. The view is inflated and added in onStartCommand, and the full button
 * then animates the width between the two sizes, rescaling the title bar on each frame. Methods
 * share layoutParams, displayView, isSmall and mAnimator, and any refresh of the dimensions needs
 * displayView to be inflated and attached first.
 */
package com.dalleto.webrtc.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.component.FullWebView;
import com.dalleto.webrtc.utils.helper.FloatingWindowServiceHelper;

import java.io.Serializable;

public class FloatingWindowService extends Service {

    public static boolean isStarted = false;
    private View displayView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout title_container;
    private ImageView drag_move;
    private ImageView closed_btn;
    private ImageView full_btn;
    private TextView brower_title;
    /**
     * Chooses which pair of window sizes and which set of title-bar dimen resources apply; the
     * full button flips it before the animation starts.
     */
    private boolean isSmall = true;

    /**
     * Created on the first toggle and reused for every later one.
     */
    private ValueAnimator mAnimator = null;

    private int smallWidth, smallHeight;
    private int bigWidth, bigHeight;

    /**
     * Replaced by the "data" extra of each start intent; a height of 0 selects the web view
     * content.
     */
    private AdpterData data;

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Must run before updateViewDimession, because the size fields stay 0 until it fills them.
        updateScreenSize();
        // isRefresh is false because displayView does not exist yet, so only layoutParams is
        // filled; x and y of -1 leave the position untouched.
        updateViewDimession(false, -1,-1, isSmall? smallWidth: bigWidth, isSmall? smallHeight: bigHeight);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        data = (AdpterData) intent.getSerializableExtra("data");
        showFloatingWindow();

        // Runs after the view is added, so the content view and the window both receive the
        // current size.
        updateViewDimession(true, -1, -1, isSmall ? smallWidth : bigWidth, isSmall ? smallHeight : bigHeight);
        // Not sticky: a restart after the process died would bring no intent and no activity to
        // draw from.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Casting truncates, so on a 1080x2340 screen the small size is 432x936 and the big size is
     * 918x1989.
     */
    private void updateScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        FloatingWindowServiceHelper.getInstance().getContext().getWindowManager().getDefaultDisplay().getMetrics(dm);

        smallWidth = (int) (dm.widthPixels * 0.4);
        smallHeight = (int) (dm.heightPixels * 0.4);

        bigWidth = (int) (dm.widthPixels * 0.85);
        bigHeight = (int) (dm.heightPixels * 0.85);
    }

    /**
     * x and y are copied only when both are positive; callers pass layoutParams' own x and y, so
     * the position is kept either way.
     */
    private void updateViewDimession(boolean isRefresh, int x, int y, int w, int h) {
        if (layoutParams == null)
            layoutParams = new WindowManager.LayoutParams();

        // Android O and later require the application-overlay type for windows drawn over other
        // apps; earlier versions use the phone type.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        // Not touch modal, so touches outside the window's bounds pass to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = w;
        layoutParams.height = h;

        if(x > 0 && y > 0) {
            layoutParams.x = x;
            layoutParams.y = y;
        }

        // A refresh needs displayView to be inflated and attached to windowManager, which
        // showFloatingWindow does.
        if(isRefresh) {
            ViewGroup.LayoutParams lp = displayView.findViewById(R.id.window_content).getLayoutParams();
            lp.width = w;
            lp.height = h;

            displayView.findViewById(R.id.window_content).setLayoutParams(lp);

            windowManager.updateViewLayout(displayView, layoutParams);
        }
    }

    private void showFloatingWindow() {
        displayView = LayoutInflater.from(FloatingWindowServiceHelper.getInstance().getContext()).inflate(R.layout.floating_window_layout, null);
        title_container = (LinearLayout) displayView.findViewById(R.id.title_container);
        closed_btn = (ImageView) displayView.findViewById(R.id.close_btn);
        full_btn = (ImageView) displayView.findViewById(R.id.full_btn);
        drag_move = (ImageView) displayView.findViewById(R.id.drag_move);
        brower_title = displayView.findViewById(R.id.brower_title);
        closed_btn.setOnClickListener(view -> {
            windowManager.removeViewImmediate(displayView);
            FloatingWindowServiceHelper.getInstance().disposed();
        });

        full_btn.setOnClickListener(view -> {
            // Taps during a running animation are ignored, so isSmall and the animator's range
            // stay in step.
            if(mAnimator != null && mAnimator.isRunning()) return;
            isSmall = !isSmall;
            refreshSizeWithAnimator();
        });

        // Sizes the content before the window is added, so the first layout already matches the
        // chosen size.
        ViewGroup.LayoutParams lp = displayView.findViewById(R.id.window_content).getLayoutParams();
        lp.width = isSmall? smallWidth: bigWidth;
        lp.height = isSmall? smallHeight: bigHeight;
        displayView.findViewById(R.id.window_content).setLayoutParams(lp);

        // A rate of 1 applies the dimen resources for the current isSmall without scaling.
        updateViewLayout(1.0f);
        drag_move.setOnTouchListener(new FloatingOnTouchListener());

        // convertDisplay reads data, so onStartCommand must set data before this method runs.
        convertDisplay(displayView);
        windowManager.addView(displayView, layoutParams);
    }

    public float scaledDensity() {

        return FloatingWindowServiceHelper.getInstance().getContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Each dimen is divided by rate, which callers compute as smallWidth over the current width.
     * For example, with a small width of 432 and a current width of 864, rate is 0.5 and a 24px
     * icon becomes 48px.
     */
    private void updateViewLayout(float rate) {
        float titleHeight = FloatingWindowServiceHelper.getInstance().getContext().getResources().getDimensionPixelOffset(isSmall? R.dimen.floatting_window_hight_small: R.dimen.floatting_window_hight) * 1.0f / rate;
        float titleIconSize = FloatingWindowServiceHelper.getInstance().getContext().getResources().getDimensionPixelOffset(isSmall ? R.dimen.floatting_window_icon_size_small : R.dimen.floatting_window_icon_size) * 1.0f / rate;
        float titleTextSize = FloatingWindowServiceHelper.getInstance().getContext().getResources().getDimensionPixelOffset(isSmall ? R.dimen.floatting_window_title_small : R.dimen.floatting_window_title) * 1.0f / rate;
        float titleIconSpaceSize = FloatingWindowServiceHelper.getInstance().getContext().getResources().getDimensionPixelOffset(isSmall ? R.dimen.floatting_window_icon_space_small : R.dimen.floatting_window_icon_space) * 1.0f / rate;

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)title_container.getLayoutParams();
        rl.height = (int) titleHeight;
        title_container.setLayoutParams(rl);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) drag_move.getLayoutParams();
        lp.width = (int)titleIconSize;
        lp.height = (int)titleIconSize;
        lp.setMarginStart((int)titleIconSpaceSize);
        lp.setMarginEnd((int)titleIconSpaceSize);
        drag_move.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) closed_btn.getLayoutParams();
        lp.width = (int)titleIconSize;
        lp.height = (int)titleIconSize;
        lp.setMarginStart((int)titleIconSpaceSize);
        lp.setMarginEnd((int)titleIconSpaceSize);
        closed_btn.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) full_btn.getLayoutParams();
        lp.width = (int)titleIconSize;
        lp.height = (int)titleIconSize;
        lp.setMarginEnd((int)titleIconSpaceSize);
        full_btn.setLayoutParams(lp);

        brower_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }

    private void refreshSizeWithAnimator() {
        if(mAnimator == null) {
            mAnimator = new ValueAnimator();
            // When isSmall is now true the window shrinks from bigWidth to smallWidth; otherwise
            // it grows from smallWidth to bigWidth.
            mAnimator = ValueAnimator.ofInt(isSmall ? bigWidth : smallWidth, isSmall? smallWidth: bigWidth);
        }

        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The animator is reused, so the start and end widths are set again on every toggle to
        // match the new isSmall.
        if(mAnimator != null)
            mAnimator.setIntValues(isSmall ? bigWidth : smallWidth, isSmall? smallWidth: bigWidth);
        mAnimator.setDuration(120);
        // Height follows width at the small window's aspect ratio, h = smallHeight / (smallWidth /
        // w). With a 432x936 small size and w = 675, rate is 0.64 and h is 1462.
        mAnimator.addUpdateListener(animation -> {
            int w = (int) animation.getAnimatedValue();
            float rate = (float)smallWidth/w;
            int h = (int) (smallHeight/rate);

            updateViewLayout(rate);
            updateViewDimession(true, layoutParams.x, layoutParams.y, w, h);
        });

        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateViewLayout(1.0f);
                updateViewDimession(true, layoutParams.x, layoutParams.y, isSmall ? smallWidth : bigWidth, isSmall ? smallHeight : bigHeight);
            }
        });

        mAnimator.start();
    }

    /**
     * Only a height of 0 leads to content here; any other value leaves the container as inflated.
     */
    private void convertDisplay(View decor) {
        if(decor == null) return;

        if(data.getHeight() == 0) { // webview
            displayWebView((ViewGroup)decor.findViewById(R.id.containor));
        }
    }

    /**
     * Removes earlier children so the container holds a single web view. The view is built with
     * the helper's context, not the service's, and is made focusable in touch mode so it can take
     * keyboard input.
     */
    private void displayWebView(ViewGroup containor) {
        if(containor == null) return;
        if(containor.getChildCount() > 0) {
            containor.removeAllViews();
        }

        FullWebView webView = new FullWebView(FloatingWindowServiceHelper.getInstance().getContext());
        containor.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.loadUrl(data.getUrl());
    }

    /**
     * Moves the window by the finger's movement since the last event, measured in raw screen
     * coordinates. With CENTER gravity, layoutParams x and y are offsets from the screen centre.
     * Returning true consumes every event, so the handle keeps receiving the move sequence after
     * the down event.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    // Stores the new point so the next move adds only its own delta, not the total
                    // since the down event.
                    x = nowX;
                    y = nowY;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    windowManager.updateViewLayout(displayView, layoutParams);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Serializable so it can be passed as an intent extra to onStartCommand.
     */
    public static class AdpterData implements Serializable {
        private int type;
        private int width;
        private int height;
        private String url;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
