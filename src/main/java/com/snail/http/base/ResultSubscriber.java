/*
 * Reads a successful response body as JSON and uses Gson to turn it into the type the subclass
 * gives as T, then passes the result to onSuccess. As in the other subscribers, nothing is
 * delivered to a finishing or destroyed Activity, and onError does nothing.
 */
package com.snail.http.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.tamic.novate.BaseSubscriber;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.ResponseBody;

public abstract class ResultSubscriber<T> extends BaseSubscriber<ResponseBody> {
    private static final String TAG = "ResultSubscriber";
    public ResultSubscriber(Context context) {
        this.context = context;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onNext(ResponseBody responseBody) {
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
            String json = new String(data);

            // The subclass must extend ResultSubscriber directly with a concrete argument, e.g.
            // new ResultSubscriber<User>(ctx){...}; a raw subclass makes getGenericSuperclass
            // return a plain Class and this cast throws ClassCastException.
            ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
            T result = new Gson().fromJson(json, pt.getActualTypeArguments()[0]);//取出子类声明的第一个泛型参数类型并解析
            onSuccess(result);
        } catch (IOException e) {
            // A read failure only prints the trace; a Gson parse error is not caught here.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(com.tamic.novate.Throwable e) {

    }

    public abstract void onSuccess(T data);
}
