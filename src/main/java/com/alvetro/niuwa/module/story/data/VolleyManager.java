/*
 * Keeps one process-wide holder for the in-memory bitmap cache and exposes its size, statistics
 * and eviction. The cache field is only set by initialize(Context), so initialize must run before
 * any of the size, purge or statistics calls.
 */
package com.alvetro.niuwa.module.story.data;

import android.content.Context;

import com.alvetro.niuwa.module.story.data.cache.CacheStatistics;
import com.alvetro.niuwa.module.story.data.cache.InMemoryBitmapCache;

/**
 * Singleton holding the application wide in-memory bitmap cache
 */
public class VolleyManager {
    private static final String TAG = "VolleyManager";

    private static VolleyManager INSTANCE = new VolleyManager();

    // defaults
    private static final String AUDIO_CACHE_DIR = "volley-serial";
    private static final int DEFAULT_AUDIO_THREAD_POOL_SIZE = 1;

    private InMemoryBitmapCache mInMemoryBitmapCache;

    private VolleyManager() {
    }

    /**
     * Returns the instance created when the class loads; the null check creates a new one only if
     * the static field has been cleared.
     */
    public static VolleyManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VolleyManager();
        }
        return INSTANCE;
    }

    public void initialize(Context context) {
        mInMemoryBitmapCache = new InMemoryBitmapCache(context);
    }

    public long getInMemoryImageCacheSize() {
        return mInMemoryBitmapCache.size();
    }

    public void purgeInMemoryImageCache() {
        mInMemoryBitmapCache.evictAll();
    }

    public CacheStatistics getInMemoryImageCacheStatistics() {
        return mInMemoryBitmapCache.getStatistics();
    }
}
