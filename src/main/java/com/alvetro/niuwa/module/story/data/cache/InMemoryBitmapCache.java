package com.alvetro.niuwa.module.story.data.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The reader's in-memory bitmap cache: least recently used bitmaps go first once their bytes pass
 * an eighth of the memory the system grants the app.
 */
public class InMemoryBitmapCache extends LruCache<String, Bitmap> implements CacheStatisticsProvider {

    public InMemoryBitmapCache(Context context) {
        super(maxBytes(context));
    }

    private static int maxBytes(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass() * 1024 * 1024 / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    public CacheStatistics getStatistics() {
        return new CacheStatistics(snapshot().size(), size(), maxSize());
    }
}
