/*
 * Requests artwork loads through the application's LiveDataManager, keyed by LoadAssetOperation
 * and the Asset. One overload reports to a StoryPreloader, calling onArtworkPreload on both
 * success and failure, so the preloader hears back either way. The other overload passes the
 * caller's listener straight through.
 */
package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LiveDataParameters;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;

/**
 * Manages the preloading and retrieval of artwork for stories.
 */
@Deprecated
public class ArtworkManager {
  private final MyApplication mApplication;
  private final AssetStore mCache;

  public ArtworkManager(MyApplication application, AssetStore assetStore) {
    mApplication = application;
    mCache = assetStore;
  }

  /**
   * LiveDataManager reuses an existing operation whose parameters are equal, so repeated calls for
   * the same asset add listeners to one operation instead of starting new loads.
   */
  public void get(final Asset artwork, final StoryPreloader loader) {
    mApplication.getLiveDataManager().registerForLiveData(LoadAssetOperation.class,
        new LiveDataParameters(artwork), new LiveDataListener() {
          @Override
          public void onLiveDataReady(LiveDataOperation operation, Object data) {
            handleLoaded((LoadAssetOperation) operation, (DeferredAsset) data);
          }

          @Override
          public void onLiveDataFailed(LiveDataOperation operation, Exception e) {
            handleFailed((LoadAssetOperation) operation, e);
          }

          public void handleLoaded(LoadAssetOperation operation, DeferredAsset loadedArtwork) {
            // The loaded asset is ignored; only the completion is reported.
            loader.onArtworkPreload();
          }

          public void handleFailed(LoadAssetOperation operation, Exception e) {
            // The failure is reported the same way as a success, and the exception is dropped.
            loader.onArtworkPreload();
          }
        });
  }

  /**
   * The listener stays attached to the shared operation until it is passed to
   * LiveDataManager.unregisterForLiveData.
   */
  public void get(final Asset artwork, final LiveDataListener<LoadAssetOperation, DeferredAsset> loader) {
    mApplication.getLiveDataManager().registerForLiveData(LoadAssetOperation.class,
        new LiveDataParameters(artwork), loader);
  }

}
