package com.alvetro.niuwa.module.story.data.cache;

/**
 * A cache that can tell how full it is.
 */
public interface CacheStatisticsProvider {

    CacheStatistics getStatistics();
}
