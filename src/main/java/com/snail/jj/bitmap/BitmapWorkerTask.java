/*
 * Loads one message's thumbnail off the main thread through BitmapCacheManager and shows it only
 * if the ImageView still displays this task's placeholder.
 */
package com.snail.jj.bitmap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.snail.jj.xmpp.bean.MessageBean;

import java.lang.ref.WeakReference;

class BitmapWorkerTask extends AsyncTask<MessageBean, Void, Bitmap> {
    /**
     * Held weakly so a pending task does not keep a scrolled-away view alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private MessageBean mMessageBean;

    public BitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<>(imageView);
    }

    public MessageBean getmMessageBean(){
        return mMessageBean;
    }

    @Override
    protected Bitmap doInBackground(MessageBean... params) {
        // Set only once the task starts running; until then getmMessageBean() returns null, which
        // makes cancelPotentialWork cancel the task.
        mMessageBean = params[0];
        Bitmap bitmap = BitmapCacheManager.getInstance().getFromCache(mMessageBean);
        if (bitmap == null){
            bitmap = BitmapCacheManager.getInstance().get(mMessageBean);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = ChatThumbImageViewLoader.getBitmapWorkerTask(imageView);
            // The view's current task must be this one, so a recycled view that has since been
            // given another message keeps that newer result.
            if (this == bitmapWorkerTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
