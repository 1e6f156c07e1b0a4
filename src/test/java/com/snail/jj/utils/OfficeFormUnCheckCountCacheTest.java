package com.snail.jj.utils;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The form unread count the tab title and the badges read: never negative, listeners told on the main thread, once each. */
@RunWith(RobolectricTestRunner.class)
public class OfficeFormUnCheckCountCacheTest {

    @Test
    public void countSetFromAWorkerThreadReachesEachListenerOnceOnTheMainThread() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        AtomicInteger seen = new AtomicInteger(-1);
        OfficeFormUnCheckCountCache.UnReadCountListener listener = () -> {
            calls.incrementAndGet();
            seen.set(Looper.myLooper() == Looper.getMainLooper() ? OfficeFormUnCheckCountCache.getFormUnReadCount() : -2);
        };
        OfficeFormUnCheckCountCache.registUnReadCallListener(listener);
        OfficeFormUnCheckCountCache.registUnReadCallListener(listener);

        Thread worker = new Thread(() -> OfficeFormUnCheckCountCache.setFormUnReadCount(3));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());
        assertEquals(3, seen.get());

        OfficeFormUnCheckCountCache.setFormUnReadCount(-2);
        assertEquals(0, OfficeFormUnCheckCountCache.getFormUnReadCount());
    }
}
