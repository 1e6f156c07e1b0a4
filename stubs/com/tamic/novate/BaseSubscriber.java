/*
 * Stand-in for Novate's BaseSubscriber (library not served): an RxJava 1 subscriber that hands
 * failures on as a com.tamic.novate.Throwable with a code.
 */
package com.tamic.novate;

import android.content.Context;
import android.util.Log;

public abstract class BaseSubscriber<T> extends rx.Subscriber<T> {

    protected Context context;

    public BaseSubscriber() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public final void onError(java.lang.Throwable e) {
        Log.w("Novate", "request failed: " + e);
        onError(Throwable.from(e));
    }

    public abstract void onError(Throwable e);
}
