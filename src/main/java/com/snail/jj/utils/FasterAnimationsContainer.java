package com.snail.jj.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * 逐帧动画：按固定间隔依次设置 ImageView 的图片，不像 AnimationDrawable 那样一次载入所有帧。
 * 第一帧在 start() 之后的下一个消息中设置。
 */
public class FasterAnimationsContainer {

    private final SoftReference<ImageView> mImageView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int[] mFrames = new int[0];
    private int mDuration;
    private int mIndex = -1;
    private boolean mShouldRun;
    private boolean mIsRunning;

    public FasterAnimationsContainer(ImageView imageView) {
        mImageView = new SoftReference<>(imageView);
    }

    /** 所有帧使用相同的时长（毫秒） */
    public void addAllFrames(int[] frames, int duration) {
        mFrames = frames == null ? new int[0] : frames;
        mDuration = duration;
        mIndex = -1;
    }

    public synchronized void start() {
        mShouldRun = true;
        if (mIsRunning || mFrames.length == 0) {
            return;
        }
        mIsRunning = true;
        mHandler.post(mFrame);
    }

    public synchronized void stop() {
        mShouldRun = false;
        mHandler.removeCallbacks(mFrame);
        mIsRunning = false;
    }

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            ImageView view = mImageView.get();
            if (!mShouldRun || view == null) {
                mIsRunning = false;
                return;
            }
            mIndex = (mIndex + 1) % mFrames.length;
            view.setImageResource(mFrames[mIndex]);
            mHandler.postDelayed(this, mDuration);
        }
    };
}
