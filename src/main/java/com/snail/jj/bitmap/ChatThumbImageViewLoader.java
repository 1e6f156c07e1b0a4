/*
 * Shows chat thumbnails in ImageViews. display() puts an AsyncDrawable placeholder into the view
 * that points back to a new BitmapWorkerTask, then runs the task on a shared pool. The drawable is
 * how a view finds its pending task, both in cancelPotentialWork, which decides whether a new load
 * is needed, and in the task's own check before it sets its result.
 */
package com.snail.jj.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.xmpp.bean.MessageBean;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChatThumbImageViewLoader {
    private ThreadPoolExecutor threadPoolExecutor;
    private Resources resources;
    private Bitmap mPlaceHolderBitmap;

    private static volatile ChatThumbImageViewLoader instance;

    public static ChatThumbImageViewLoader getInstance(){
        if(instance == null) {
            synchronized (ChatThumbImageViewLoader.class) {
                if(instance == null) {
                    instance = new ChatThumbImageViewLoader();
                }
            }
        }
        return instance;
    }

    private ChatThumbImageViewLoader() {
        // Eight threads that never time out, since the core and maximum sizes match. Once more
        // than 1024 loads are waiting, the default policy makes executeOnExecutor throw
        // RejectedExecutionException.
        threadPoolExecutor = new ThreadPoolExecutor(8, 8, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1024));
        resources = MyApplication.getInstance().getResources();
        // Decoded once and shared by every display() call that does not pass its own placeholder.
        mPlaceHolderBitmap = BitmapFactory.decodeResource(resources, R.drawable.default_pic_loading);
    }

    public void display(ImageView imageView, MessageBean messageBean) {
        // 取消之前的任务
        if (cancelPotentialWork(messageBean, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, mPlaceHolderBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            // AsyncTask requires execution to start on the main thread, so display() must be
            // called there.
            task.executeOnExecutor(threadPoolExecutor, messageBean);
        }
    }

    public void display(ImageView imageView, MessageBean messageBean,int placeHolderRes) {
        if (cancelPotentialWork(messageBean, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            // Unlike the default placeholder, this one is decoded again on every call.
            Bitmap placeHolderBitmap = BitmapFactory.decodeResource(resources, placeHolderRes);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeHolderBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.executeOnExecutor(threadPoolExecutor, messageBean);
        }
    }

    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Returns null for a null view, for a view whose drawable is no longer an AsyncDrawable (for
     * example, after the task has set its bitmap), or when the task has been garbage collected.
     */
    public static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Returns true when a new load should start: when the view has no task, or when its task is
     * for a different message or has not started yet, in which case that task is cancelled first.
     * An equal message returns false so the running load is kept. A cancelled task never runs
     * onPostExecute, since AsyncTask calls onCancelled instead.
     */
    private boolean cancelPotentialWork(MessageBean messageBean, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            MessageBean mBean = bitmapWorkerTask.getmMessageBean();
            if ((mBean == null) || !(mBean.equals(messageBean))) {
                bitmapWorkerTask.cancel(true);
            } else {
                // bitmapWorkerTask is already running the task
                return false;
            }
        }
        return true;
    }
}
