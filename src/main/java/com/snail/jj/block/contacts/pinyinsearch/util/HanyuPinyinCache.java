/*
 * Maps a text segment to its list of PinyinBaseUnit readings for the whole app.
 * PinyinUtil.initPinyinUnit reads and fills it, so each distinct segment is converted only once.
 * Backed by ConcurrentHashMap, so single puts and gets may come from any thread.
 */
package com.snail.jj.block.contacts.pinyinsearch.util;

import com.snail.jj.block.contacts.pinyinsearch.model.PinyinBaseUnit;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HanyuPinyinCache {
    private static HanyuPinyinCache sInstance;//静态单例对象

    private ConcurrentHashMap<String, List<PinyinBaseUnit>> mHanyuPinyinCache;

    public static HanyuPinyinCache getInstance(){
        if (sInstance == null) {
            synchronized (HanyuPinyinCache.class) {
                if (sInstance == null) {
                    sInstance = new HanyuPinyinCache();
                }
            }
        }
        return sInstance;
    }

    private HanyuPinyinCache(){
        mHanyuPinyinCache = new ConcurrentHashMap<>();
    }

    public void addHanyuPinyinToCache(String str, List<PinyinBaseUnit> pinyinBaseUnitList){
        // A later put for the same key replaces the earlier list; a null key or list throws
        // NullPointerException, as ConcurrentHashMap rejects nulls.
        mHanyuPinyinCache.put(str, pinyinBaseUnitList);
    }

    public List<PinyinBaseUnit> getHanyuPinyinFromCache(String str){
        // Returns null on a miss, which initPinyinUnit treats as the signal to build and store the
        // readings.
        return mHanyuPinyinCache.get(str);
    }

}
