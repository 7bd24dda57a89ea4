package com.alvetro.niuwa.logic.image;

import android.util.LruCache;

/**
 * Keeps the most recently used values up to a number of entries.
 */
public class MemoryCache<K, V> extends LruCache<K, V> {

    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    public void clear() {
        evictAll();
    }
}
