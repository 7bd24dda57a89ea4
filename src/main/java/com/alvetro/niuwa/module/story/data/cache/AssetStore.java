package com.alvetro.niuwa.module.story.data.cache;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.alvetro.niuwa.module.story.data.internal.Asset;

import java.io.IOException;

/**
 * A place the reader keeps story artwork and narration: the disk cache, the offline store and the
 * library shipped in the app's assets.
 */
public interface AssetStore extends CacheStatisticsProvider {

    void putBytes(Asset asset, byte[] bytes);

    void putBitmap(Asset asset, Bitmap bitmap);

    boolean contains(Asset asset);

    byte[] getBytes(Asset asset);

    Bitmap getBitmap(Asset asset, int sampleSize);

    /**
     * A player prepared on the stored narration, or null when it is not stored.
     */
    MediaPlayer getMediaPlayer(Asset asset);

    void remove(Asset asset);

    /**
     * Empties the store.
     */
    void purge() throws IOException;
}
