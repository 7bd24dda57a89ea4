/*
 * Serves read-only assets bundled in the app package, indexing at construction the hashes found
 * under LIBRARY_ASSET_PATH so contains is a set lookup. Reads rebuild the path as the hash plus
 * ".mp3" and open it through the AssetManager, either as a stream for bytes and bitmaps or as a
 * file descriptor for the media player and for size totals. Every write, remove and purge throws
 * UnsupportedOperationException.
 */
package com.alvetro.niuwa.module.story.data.cache;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Log;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.helpers.BitmapHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.jetbrains.annotations.Nullable;

public class ReaderPreloadLibrary implements AssetStore {
    /*
     * A read-only store. It returns any asset bundled in the .apk under
     * preload_library/assets, named by the asset's hash with an .mp3 extension:
     *
     * preload_library/assets/[hash].mp3
     */

    public static final String LIBRARY_ASSET_PATH = "preload_library/assets";

    private AssetManager mAssetManager;
    /**
     * Hashes taken from the bundled file names; filled once in the constructor and not changed
     * afterward.
     */
    private HashSet<String> mAssets;

    private static String assetPath(Asset asset) {
        return assetPath(asset.getHash());
    }

    private static String assetPath(String hash) {
        // all preloaded assets are stored with an .mp3 extension
        return LIBRARY_ASSET_PATH + "/" + hash + ".mp3";
    }

    public ReaderPreloadLibrary(AssetManager assetManager) {
        mAssetManager = assetManager;
        mAssets = new HashSet<>();
        try {
            String[] list = mAssetManager.list(LIBRARY_ASSET_PATH);
            // file names start with the 40-character asset hash
            for (String string : list) {
                // Each file name must be at least 40 characters long; only the first 40 are kept,
                // so "<hash>.mp3" maps to its hash. If listing fails the set stays empty and
                // contains is false for every asset.
                mAssets.add(string.substring(0, 40));
            }
        } catch (IOException e) {
        }
    }

    @Override
    public CacheStatistics getStatistics() {
        long totalSize = 0;
        for (String asset : mAssets) {
            try {
                // openFd works only on assets stored uncompressed in the package; any asset that
                // can't be opened is logged and left out of the total.
                AssetFileDescriptor fileDescriptor = mAssetManager.openFd(assetPath(asset));
                long fileSize = fileDescriptor.getLength();
                totalSize += fileSize;
                fileDescriptor.close();
            } catch (IOException e) {
                Log.e("FFPL", "Couldn't get size of " + assetPath(asset));
                e.printStackTrace();
            }
        }
        // Size and limit are the same total because the library can't grow.
        return new CacheStatistics(mAssets.size(), totalSize, totalSize);
    }

    @Override
    public void putBytes(Asset asset, byte[] bytes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putBitmap(Asset asset, Bitmap bitmap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Asset asset) {
        return mAssets.contains(asset.getHash());
    }

    @Override
    @Nullable
    public byte[] getBytes(Asset asset) {
        byte[] result = null;
        InputStream inputStream = null;
        try {
            // Opening a hash that isn't in the package throws IOException, which is caught below,
            // so the result stays null.
            inputStream = mAssetManager.open(assetPath(asset));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[8192];

            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            result = buffer.toByteArray();
        } catch (IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    @Override
    public Bitmap getBitmap(Asset asset, int sampleSize) {
        Bitmap bitmap = null;
        try {
            // A missing asset throws from open and yields null, so a default image can be
            // substituted.
            bitmap = BitmapHelper.decodeArtwork(mAssetManager.open(assetPath(asset)), sampleSize);
        } catch (IOException e) {
            // allows a default image to be substituted
        }
        return bitmap;
    }

    @Override
    @Nullable
    public MediaPlayer getMediaPlayer(Asset asset) {
        MediaPlayer mediaPlayer = null;
        AssetFileDescriptor afd = null;
        MediaPlayer player = null;
        try {
            afd = mAssetManager.openFd(assetPath(asset));
            player = new MediaPlayer();
            // The descriptor refers to the whole package file, so the offset and length select
            // only this asset's bytes within it.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer = player;
        } catch (IOException ignored) {
            if (player != null) {
                player.release();
            }
        } finally {
            if (afd != null) {
                try {
                    // The descriptor is closed whether or not the player was set up; when setup
                    // succeeds, setDataSource has already run by this point.
                    afd.close();
                } catch (IOException e) {
                }
            }
        }
        return mediaPlayer;
    }

    @Override
    public void remove(Asset asset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void purge() throws IOException {
        throw new UnsupportedOperationException();
    }
}
