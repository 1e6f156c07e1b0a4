/*
 * One shared registry of cache update listeners, each notified in turn by performListener.
 */
package com.snail.jj.listener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 缓存更新通知：收到 ACTION_CACHE_UPDATE 后通知所有已注册的监听者。
 * 同一监听者只登记一次；回调中移除自身是安全的。
 */
public class CacheUpdateManager {

    private static final CacheUpdateManager INSTANCE = new CacheUpdateManager();

    /**
     * Copy-on-write list: performListener iterates over a snapshot, so listeners may add or remove
     * themselves during a callback.
     */
    private final CopyOnWriteArrayList<OnCacheUpdateListener> mListeners = new CopyOnWriteArrayList<>();

    public static CacheUpdateManager getInstance() {
        return INSTANCE;
    }

    public void addListener(OnCacheUpdateListener listener) {
        if (listener != null) {
            // addIfAbsent keeps each listener only once; a null listener is ignored.
            mListeners.addIfAbsent(listener);
        }
    }

    public void removeListener(OnCacheUpdateListener listener) {
        mListeners.remove(listener);
    }

    public void performListener() {
        for (OnCacheUpdateListener listener : mListeners) {
            listener.onCacheUpdate();
        }
    }
}
