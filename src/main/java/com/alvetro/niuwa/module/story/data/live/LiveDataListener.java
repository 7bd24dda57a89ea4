package com.alvetro.niuwa.module.story.data.live;

/**
 * Told when a live-data operation (loading a story or an asset) has its result or failed.
 */
public interface LiveDataListener<O extends LiveDataOperation, T> {

    void onLiveDataReady(O operation, T result);

    void onLiveDataFailed(O operation, Exception error);
}
