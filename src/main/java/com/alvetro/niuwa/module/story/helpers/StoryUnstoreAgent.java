/*
 * Takes a story out of offline storage: each of its assets found in the store is moved into the
 * cache, and the story's source file is deleted last.
 */
package com.alvetro.niuwa.module.story.helpers;

import com.alvetro.niuwa.module.story.data.OfflineManager;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.json.Story;

public class StoryUnstoreAgent {
    private final Story mStory;
    private final AssetStore mStore;
    private final AssetStore mCache;
    private final OfflineManager mOfflineManager;

    public StoryUnstoreAgent(Story story, AssetStore store, AssetStore cache, OfflineManager offline) {
        mStory = story;
        mStore = store;
        mCache = cache;
        mOfflineManager = offline;
    }

    public void unstore() {
        for (Asset asset : mStory.getAllAssets()) {
            // Assets missing from the store are skipped; the bytes are read before removal so they
            // can still be put into the cache.
            if (mStore.contains(asset)) {
                byte[] bytes = mStore.getBytes(asset);
                mStore.remove(asset);
                mCache.putBytes(asset, bytes);
            }
        }

        mOfflineManager.getFile(mStory).delete();
    }
}
