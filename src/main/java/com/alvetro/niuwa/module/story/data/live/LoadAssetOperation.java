/*
 * Loads an asset, which is the first parameter, through three asset stores taken from the
 * application. If any store already holds the asset, the operation finishes at once. Otherwise it
 * downloads the asset's URL with ApiClient, writes the bytes into the cache store and reports a
 * DeferredAsset over all three stores. Both outcomes of the download are delivered on the Android
 * main thread. The asset counts as expired once it has left every store.
 */
package com.alvetro.niuwa.module.story.data.live;

import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.internal.Asset;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;

/**
 * 用来加载资源文件
 */
public class LoadAssetOperation extends LiveDataOperation<DeferredAsset> {
    private AssetStore mCache;
    private AssetStore mStore;
    private AssetStore mLibrary;

    public Asset getAsset() {
        return (Asset) getParams().getFirst();
    }

    public String getUrl() {
        return getAsset().getUrl();
    }

    @Override
    protected void begin() {
        // The stores are fetched in begin rather than setUp, so they are set only once a load has
        // started; isExpired depends on them.
        mCache = getApplication().getAssetCache();
        mStore = getApplication().getAssetStore();
        mLibrary = getApplication().getPreloadLibrary();

        final Asset asset = getAsset();

        // A hit in any store completes synchronously, inside setUp or addListener.
        if (mStore.contains(asset) || mCache.contains(asset) || mLibrary.contains(asset)) {
            onResult(new DeferredAsset(asset, mStore, mCache, mLibrary));
        } else {
            ApiClient.getInstance().get(asset.getUrl(), null, null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Subscribing on the main thread moves the onError call off OkHttp's callback
                    // thread.
                    Observable.just(e)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<IOException>() {
                                @Override
                                public void call(IOException error) {
                                    onError(error);
                                }
                            });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        // The body is closed here because this path never reads it. The response
                        // is then handled like a network failure, so a 404 becomes "Unexpected
                        // HTTP status 404".
                        response.body().close();
                        onFailure(call, new IOException("Unexpected HTTP status " + response.code()));
                        return;
                    }
                    // The bytes are read on OkHttp's callback thread; only the cache write and
                    // onResult run on the main thread.
                    Observable.just(response.body().bytes())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<byte[]>() {
                                @Override
                                public void call(byte[] data) {
                                    mCache.putBytes(asset, data);
                                    onResult(new DeferredAsset(asset, mStore, mCache, mLibrary));
                                }
                            });
                }
            });
        }
    }

    @Override
    protected boolean isExpired() {
        // Replaces the base six-hour rule: a stored asset never expires, but once it is gone from
        // all stores the next addListener downloads it again.
        return !mCache.contains(getAsset()) && !mStore.contains(getAsset()) && !mLibrary.contains(getAsset());
    }
}
