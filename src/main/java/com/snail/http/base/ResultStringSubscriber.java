/*
 * Reads a successful response body fully into a String and hands it to the subclass's onSuccess.
 * Nothing is delivered if the context is an Activity that is finishing or destroyed, and onError
 * does nothing here.
 */
package com.snail.http.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.tamic.novate.BaseSubscriber;

import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class ResultStringSubscriber extends BaseSubscriber<ResponseBody> {
    private static final String TAG = "ResultStringSubscriber";
    public ResultStringSubscriber(Context context) {
        this.context = context;
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onNext(ResponseBody responseBody) {
        // Only an Activity context is checked; any other context, or null, lets the body through.
        if(context != null && context instanceof Activity){
            if(((Activity) context).isFinishing()){
                return;
            }
            if(((Activity) context).isDestroyed()){
                return;
            }
        }
        try {
            byte[] data = responseBody.bytes();
            // Decodes with the platform default charset, not a charset taken from the response.
            String json = new String(data);
            onSuccess(json);
        } catch (IOException e) {
            // If reading the body fails, the trace is printed and onSuccess is not called.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(com.tamic.novate.Throwable e) {

    }

    public abstract void onSuccess(String result);
}
