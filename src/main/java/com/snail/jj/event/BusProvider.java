/*
 * Hands out one shared Otto bus whose post always delivers to subscribers on the main thread,
 * rerouting posts made on other threads through a Handler on the main looper.
 */
package com.snail.jj.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 全局事件总线（Otto）。订阅者在主线程收到事件：在后台线程 post 的事件转到主线程再分发。
 */
public final class BusProvider {

    private static final Bus BUS = new MainThreadBus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    private static class MainThreadBus extends Bus {

        private final Handler mHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            // ThreadEnforcer.ANY turns off Otto's own thread check, because post already moves
            // each dispatch onto the main thread itself.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mHandler.post(() -> MainThreadBus.super.post(event));
            }
        }
    }
}
