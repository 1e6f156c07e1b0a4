/*
 * A size-bounded map that evicts the least recently accessed entry once its size passes maxSize.
 * Every method is synchronized on the instance.
 */
package com.snail.jj.xmpp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用缓存，超过容量时丢弃最久未访问的项
 */
public class LRUCache<K, V> {
    private final Map<K, V> map;

    public LRUCache(final int maxSize) {
        // The true third argument orders entries by access, so get also refreshes an entry. With
        // maxSize 2, putting a and b, reading a, then putting c evicts b.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized void clear() {
        map.clear();
    }
}
