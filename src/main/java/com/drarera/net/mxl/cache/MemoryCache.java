package com.drarera.net.mxl.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Decoded images in memory. All instances share one cache, which holds up to an eighth of the heap
 * and drops the least recently used images first.
 */
public class MemoryCache {

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Null when nothing is held for the key.
     */
    public Bitmap get(String key) {
        return key == null ? null : CACHE.get(key);
    }

    /**
     * A null key or bitmap (a failed fetch) is not stored.
     */
    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            CACHE.put(key, bitmap);
        }
    }
}
