/*
 * Caps an LRU bitmap cache by memory instead of by entry count, because sizeOf reports each
 * bitmap's size in bytes.
 */
package com.snail.jj.bitmap;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // From KitKat on, a reused bitmap's buffer can be larger than its pixels need, so the full
        // allocation is what gets counted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return value.getAllocationByteCount();
        } else {
            return value.getByteCount();
        }
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
}
