package com.alvetro.niuwa.module.story.data.cache;

/**
 * A class to package information about a cache to pass to any reporting UI code
 */
public class CacheStatistics {
    private final int mObjectCount;
    private final long mSize;
    private final long mMaxSize;

    /**
     * Immutable snapshot. Each provider sets its own meaning for maxSize; ReaderDiskStore reports
     * an estimate that can be below size.
     */
    public CacheStatistics(int objectCount, long size, long maxSize) {
        mObjectCount = objectCount;
        mSize = size;
        mMaxSize = maxSize;
    }

    public int getObjectCount() {
        return mObjectCount;
    }

    public long getSize() {
        return mSize;
    }

    public long getMaxSize() {
        return mMaxSize;
    }
}
