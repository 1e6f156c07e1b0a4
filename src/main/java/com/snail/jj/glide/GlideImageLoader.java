/*
 * Loads a URL or a file into an ImageView with Glide and reports start and end to an optional
 * progress listener. create wraps the view weakly, listener records the URL and callback, and each
 * display or load call goes through load, which reports incomplete with 0 before starting, then
 * complete with 100 on success or complete with 0 on failure. Call listener before displaying,
 * since the start report is sent at once from load.
 */
package com.snail.jj.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 大图加载：先显示缩略图请求，再加载原图；加载开始时回调未完成，成功或失败时回调完成。
 */
public class GlideImageLoader {

    /**
     * Held weakly so a pending loader does not keep a destroyed view reachable; load returns
     * without doing anything once it has been cleared.
     */
    private final WeakReference<ImageView> mImageView;
    /**
     * Only tested for null: if no url was given through listener, no progress is reported at all.
     */
    private String mUrl;
    private OnProgressListener mListener;

    private GlideImageLoader(ImageView imageView) {
        mImageView = new WeakReference<>(imageView);
    }

    public static GlideImageLoader create(ImageView imageView) {
        return new GlideImageLoader(imageView);
    }

    /** 监听 url 的加载进度 */
    public GlideImageLoader listener(String url, OnProgressListener listener) {
        mUrl = url;
        mListener = listener;
        return this;
    }

    public void displayImage(String url, int placeholder, RequestBuilder<Drawable> thumbnail, Key signature) {
        load(url, placeholder, thumbnail, signature);
    }

    public void displayImage(File file, int placeholder, RequestBuilder<Drawable> thumbnail, Key signature) {
        load(file, placeholder, thumbnail, signature);
    }

    public void loadImage(String url, int placeholder, RequestBuilder<Drawable> thumbnail, Key signature) {
        load(url, placeholder, thumbnail, signature);
    }

    /**
     * A placeholder of 0 means none; any other value is used as both the placeholder and the error
     * image.
     */
    private void load(Object model, int placeholder, RequestBuilder<Drawable> thumbnail, Key signature) {
        ImageView view = mImageView.get();
        if (view == null) {
            return;
        }
        notifyProgress(false, 0);
        RequestBuilder<Drawable> request = Glide.with(view).load(model);
        if (placeholder != 0) {
            request = request.placeholder(placeholder).error(placeholder);
        }
        if (thumbnail != null) {
            request = request.thumbnail(thumbnail);
        }
        if (signature != null) {
            request = request.signature(signature);
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                notifyProgress(true, 0);
                // Returning false lets Glide go on and apply its normal failure handling, such as
                // showing the error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                notifyProgress(true, 100);
                return false;
            }
        }).into(view);
    }

    /**
     * Byte counts are always passed as 0, so listeners only learn the completion flag and a
     * percentage of 0 or 100.
     */
    private void notifyProgress(boolean complete, int percentage) {
        if (mListener != null && mUrl != null) {
            mListener.onProgress(complete, percentage, 0, 0);
        }
    }
}
