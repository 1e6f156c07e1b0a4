/*
 * Runs a callback on the Android main thread, either once after a delay or repeatedly at a fixed
 * period, using RxJava observables. Both methods store their subscription handle in the one shared
 * mDisposable field. So cancel stops only the most recently started run; an earlier handle is
 * overwritten and can no longer be cancelled from here.
 */
package com.dalleto.webrtc.utils.timer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RxTimer {

    /**
     * Set in onSubscribe, before any emission reaches onNext.
     */
    private Disposable mDisposable;

    /**
     * start rx timer
     *
     * @param delay    timer delay
     * @param rxAction impl rec
     */
    public void timer(TimeUnit timeUnit, long delay, RxAction rxAction) {
        // Observable.timer emits the single value 0 after the delay and then completes, so the
        // action gets 0 exactly once.
        Observable.timer(delay, timeUnit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        if (rxAction != null) {
                            rxAction.action(aLong);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        cancel();
                    }

                    @Override
                    public void onComplete() {
                        // Completion follows the single emission, so the handle is released
                        // without the caller calling cancel.
                        cancel();
                    }
                });
    }

    /**
     * start rx interval
     *
     * @param period   period
     * @param rxAction impl rec
     */
    public void interval(TimeUnit timeUnit, long period, RxAction rxAction) {
        // Emits 0, 1, 2 and so on, the first after one full period; for example, a period of 2
        // seconds gives 0 at 2 s and 1 at 4 s. It never completes by itself, so it runs until
        // cancel is called.
        Observable.interval(period, timeUnit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        if (rxAction != null) {
                            rxAction.action(aLong);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * cancel rx
     */
    public void cancel() {
        // Repeated calls, or a call before any run has started, do nothing.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    public interface RxAction {
        /**
         * Receives the emitted value: 0 for timer, the tick index for interval.
         */
        void action(long number);
    }

}
