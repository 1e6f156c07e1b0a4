package com.snail.jj.listener;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class CacheUpdateManagerTest {

    /** OrgUpdateManager registers before each sync and removes itself inside onCacheUpdate */
    @Test
    public void listenerRemovingItselfIsCalledOnceAndNotAgain() {
        CacheUpdateManager manager = CacheUpdateManager.getInstance();
        AtomicInteger selfRemoving = new AtomicInteger();
        AtomicInteger staying = new AtomicInteger();
        OnCacheUpdateListener once = new OnCacheUpdateListener() {
            @Override
            public void onCacheUpdate() {
                selfRemoving.incrementAndGet();
                manager.removeListener(this);
            }
        };
        OnCacheUpdateListener other = staying::incrementAndGet;
        manager.addListener(once);
        manager.addListener(once);
        manager.addListener(other);

        manager.performListener();
        manager.performListener();

        assertEquals(1, selfRemoving.get());
        assertEquals(2, staying.get());
        manager.removeListener(other);
    }
}
