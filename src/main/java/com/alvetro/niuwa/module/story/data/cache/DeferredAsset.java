package com.alvetro.niuwa.module.story.data.cache;

import android.graphics.Bitmap;

import com.alvetro.niuwa.module.story.data.internal.Asset;

import org.jetbrains.annotations.Nullable;

/**
 * Represents an asset that we can hit the cache to get.
 *
 * DeferredAsset([asset],...).get() attempts each AssetStore in an ordered list to check if they
 * contain the asset. If one contains it, return its result.
 */
public class DeferredAsset {
    private final Asset mAsset;
    private final AssetStore[] mCaches;

    public abstract class BitmapOOMError extends RuntimeException {
        public BitmapOOMError(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    public class QuarterBitmapOOMError extends BitmapOOMError {
        public QuarterBitmapOOMError(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    public class HalfBitmapOOMError extends BitmapOOMError {
        public HalfBitmapOOMError(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    public class FullBitmapOOMError extends BitmapOOMError {
        public FullBitmapOOMError(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * Store order is lookup order: the first store whose contains() is true answers, so list
     * faster stores first. With no stores, get() returns null and isValid() is false.
     */
    public DeferredAsset(Asset asset, AssetStore ... caches) {
        mAsset = asset;
        mCaches = caches;
    }

    @Nullable
    protected Bitmap decodeBitmap(int sampleSize) throws OutOfMemoryError {
        for (AssetStore cache : mCaches) {
            if (cache.contains(mAsset)) {
                // The result is returned even when null; later stores are not tried once one
                // reports containing the asset.
                return cache.getBitmap(mAsset, sampleSize);
            }
        }
        return null;
    }

    /**
     * Decodes the bitmap at the given sample size from the first store holding the asset.
     * @return the bitmap, or null if no store holds the asset
     */
    public final Bitmap get(int sampleSize) {
        // No OutOfMemoryError handling here; it reaches the caller.
        return decodeBitmap(sampleSize);
    }

    // tries sample sizes 1, 2 and 4 on OutOfMemoryError, then falls back to a 1x1 placeholder
    public final Bitmap get() {
        try {
            return decodeBitmap(1);
        } catch (OutOfMemoryError fullBitmapOom) {
            try {
                return decodeBitmap(2);
            } catch (OutOfMemoryError halfBitmapOom) {
                try {
                    return decodeBitmap(4);
                } catch (OutOfMemoryError quarterBitmapOom) {
                    // Only OutOfMemoryError leads here, so get() still returns null when no store
                    // holds the asset.
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                }
            }
        }
    }

    @Nullable
    public byte[] getBytes() {
        for (AssetStore cache : mCaches) {
            if (cache.contains(mAsset)) {
                return cache.getBytes(mAsset);
            }
        }
        return null;
    }

    /**
     * True only means some store reports holding the asset; a later read can still return null.
     */
    public boolean isValid() {
        for (AssetStore cache : mCaches) {
            if (cache.contains(mAsset)) {
                return true;
            }
        }
        return false;
    }
}
