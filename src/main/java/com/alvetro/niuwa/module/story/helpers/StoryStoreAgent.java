/*
 * Saves a story for offline reading. store writes the story source to its offline file and
 * registers this agent for a download of each asset, and the live-data callbacks then either save
 * each downloaded asset or undo the offline save. One agent serves every asset of one story, so
 * its failure flag is shared across all of those downloads.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.util.Log;

import com.alvetro.niuwa.module.story.data.LiveDataManager;
import com.alvetro.niuwa.module.story.data.OfflineManager;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.json.Story;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataParameters;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class StoryStoreAgent implements LiveDataListener<LoadAssetOperation, DeferredAsset> {
    private final Story mStory;
    private final AssetStore mStore;
    private final LiveDataManager mLiveDataManager;
    private final OfflineManager mOfflineManager;
    @Nullable
    private final Runnable mFailureCallback;

    public StoryStoreAgent(StoryResponse story,
                           AssetStore store,
                           LiveDataManager liveDataManager,
                           OfflineManager offlineManager,
                           @Nullable Runnable errorCallback) {
        // Only the story inside the response is kept.
        mStory = story.data;
        mStore = store;
        mLiveDataManager = liveDataManager;
        mOfflineManager = offlineManager;
        mFailureCallback = errorCallback;
    }

    public void store() {
        // The source file is written before any asset download is requested.
        FileHelper.writeString(mOfflineManager.getFile(mStory),mStory.getSource());
        for (Asset asset : mStory.getAllAssets()) {
            final LiveDataParameters params = new LiveDataParameters(asset);
            mLiveDataManager.registerForLiveData(LoadAssetOperation.class, params, this);
        }
    }

    /**
     * Update the offline story source without downloading any assets again. This method should
     * only be called when already stored, because it doesn't register callbacks to download
     * assets again.
     */
    public void update() {
        final File file = mOfflineManager.getFile(mStory);
        if (file.exists()) {
            // The previous modification time is restored after the rewrite, so the file keeps the
            // timestamp it had before update.
            long date = file.lastModified();
            FileHelper.writeString(file, mStory.getSource());
            file.setLastModified(date);
        }
    }


    /**
     * A permanent asset was downloaded, so store it locally.
     */
    @Override
    public void onLiveDataReady(LoadAssetOperation operation, DeferredAsset bytes) {
        // Bytes are filed under the operation's asset, which matches the asset that store
        // registered.
        mStore.putBytes(operation.getAsset(), bytes.getBytes());
        Log.i("SSA", "Stored " + operation.getUrl());
    }

    /**
     * Set by the first failure; later failures of this story's other assets see it and skip both
     * the cleanup and the callback.
     */
    private boolean mFailed = false;

    /**
     * We were unable to download an asset, which means that we must delete this story from
     * offline, if applicable.
     */
    @Override
    public void onLiveDataFailed(LoadAssetOperation operation, Exception error) {
        if (!mFailed) {
            mFailed = true;
            // The story is dropped from the offline list and its source file is deleted; assets
            // already saved to the store are left there.
            mOfflineManager.getStories().remove(mStory);
            mOfflineManager.getFile(mStory).delete();

            if (mFailureCallback != null) mFailureCallback.run();
        }
    }
}
