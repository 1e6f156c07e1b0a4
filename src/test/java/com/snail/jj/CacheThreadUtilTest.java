package com.snail.jj;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.snail.jj.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cache load that ends every login: one notice per listener, on the main thread, and the
 * cache-ready broadcast the screens wait for.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheThreadUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadNotifiesItsListenerOnceOnTheMainThreadAndBroadcastsTheUpdate() {
        List<Thread> calls = new ArrayList<>();
        CacheThreadUtil util = CacheThreadUtil.getInstance();
        util.setCacheLoadCompleteListener(() -> calls.add(Thread.currentThread()));
        util.reset();
        util.loadCache();
        waitFor(calls, 1);
        assertSame(Looper.getMainLooper().getThread(), calls.get(0));
        assertTrue(broadcastSent(Constants.IntentAction.ACTION_CACHE_UPDATE));

        // the listener is used once: a later reload (e.g. from another screen) does not call it
        util.reset();
        util.loadCache();
        idle(500);
        assertEquals(1, calls.size());

        // already loaded: a new listener is told at once, without another load
        shadowOf(app).clearBroadcastIntents();
        util.setCacheLoadCompleteListener(() -> calls.add(Thread.currentThread()));
        util.loadCache();
        waitFor(calls, 2);
        assertTrue(!broadcastSent(Constants.IntentAction.ACTION_CACHE_UPDATE));
    }

    private boolean broadcastSent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(List<?> calls, int n) {
        for (int i = 0; i < 300 && calls.size() < n; i++) {
            idle(20);
        }
        assertEquals(n, calls.size());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
