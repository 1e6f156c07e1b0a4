/*
 * Passes a successful response body to subclasses as a raw byte stream, unless the subscriber's
 * context is an Activity that is finishing or already destroyed. Subclasses implement onSuccess,
 * and onError does nothing here.
 */
package com.snail.http.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.tamic.novate.BaseSubscriber;

import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class ResultStreamSubscriber extends BaseSubscriber<ResponseBody> {
    private static final String TAG = "ResultStreamSubscriber";

    public ResultStreamSubscriber(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onNext(ResponseBody responseBody) {
        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
            if (((Activity) context).isDestroyed()) {
                return;
            }
        }
        // The stream is handed over unread, so reading and closing it is up to onSuccess.
        onSuccess(responseBody.byteStream());
    }

    @Override
    public void onError(com.tamic.novate.Throwable e) {

    }

    public abstract void onSuccess(InputStream inputStream);
}
