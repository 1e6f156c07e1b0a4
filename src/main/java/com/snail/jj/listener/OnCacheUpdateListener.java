/*
 * Called by CacheUpdateManager.performListener when cached data has been updated.
 */
package com.snail.jj.listener;

/**
 * 缓存（组织架构/好友等）加载完成的回调
 */
public interface OnCacheUpdateListener {
    void onCacheUpdate();
}
