/*
 * Keeps assets as plain files under a named subdirectory of the app's files directory, one file
 * per asset named by its hash, with no eviction. Writers stream bytes or a JPEG-compressed bitmap
 * through a buffered file stream and delete the file when writing fails, so a file from a failed
 * write is removed before contains, which only checks existence, can see it. Readers open a
 * FileInputStream via getInputStream, which yields null for a missing file, and close it quietly.
 * Statistics report the space this store could still grow into while keeping a reserve free.
 */
package com.alvetro.niuwa.module.story.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.helpers.BitmapHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * A non-lru, permanent disk cache using files. Uses the default internal storage
 * context.getFilesDir.
 */
public class ReaderDiskStore implements AssetStore {
    /**
     * Created in the constructor with mkdirs; all asset files live directly inside it.
     */
    private final File mStoreDirectory;
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes held back from the estimate in getStatistics.
     */
    public static final long GUARD_SPACE = 100 * 1024 * 1024; // leave 100Mb free space

    public ReaderDiskStore(Context context, String id) throws AssetStoreException {
        mStoreDirectory = getStoreDir(context, id);
        mStoreDirectory.mkdirs();
    }

    protected File getStoreDir(Context context, String id) throws AssetStoreException {
        File storeParentDir = context.getFilesDir();
        if (storeParentDir == null) {
            throw new AssetStoreException(null);
        }
        String parentDirPath = storeParentDir.getPath();
        return new File(parentDirPath + File.separator + id);
    }

    @Override
    public CacheStatistics getStatistics() {
        File[] files = mStoreDirectory.listFiles();
        int objectCount = files == null ? 0 : files.length;
        long totalLength = 0;
        if (files != null) {
            for (File file : files) {
                totalLength += file.length();
            }
        }
        // The estimate adds what the store already uses to the free space, minus the guard; e.g.
        // 500MB usable and 20MB stored gives 500 + 20 − 100 = 420MB. It goes negative when usable
        // space plus stored bytes is below the guard.
        long storageSpaceEstimate = mStoreDirectory.getUsableSpace() + totalLength - GUARD_SPACE;
        return new CacheStatistics(objectCount, totalLength, storageSpaceEstimate);
    }

    @Override
    public void putBytes(Asset asset, byte[] bytes) {
        try {
            File assetfile = getFile(asset);
            writeData(bytes, assetfile);
        } catch (IOException ignored) {
            // drop the partially written file
            cleanUp(asset);
        }
    }

    @Override
    public void putBitmap(Asset asset, Bitmap bitmap) {
        try {
            File assetFile = getFile(asset);
            // A false result from compress also removes the file, since it may hold a partial
            // image.
            if (!writeBitmap(bitmap, assetFile)) {
                cleanUp(asset);
            }
        } catch (IOException e) {
            cleanUp(asset);
        }
    }

    @Override
    public boolean contains(Asset asset) {
        // Presence is file existence only; the content is not checked.
        File assetfile = getFile(asset);
        return assetfile.exists();
    }

    @Override
    @Nullable
    public byte[] getBytes(Asset asset) {
        byte[] result = null;
        FileInputStream inputStream = null;
        try {
            inputStream = getInputStream(asset);
            if (inputStream != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                byte[] data = new byte[8192];

                // Reads in 8192-byte chunks until end of file; e.g. a 10000-byte file reads as
                // 8192 then 1808 bytes.
                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                result = buffer.toByteArray();
            }
        } catch (IOException e) {
            // a failed read returns null
        } finally {
            closeQuietly(inputStream);
        }
        return result;
    }

    @Override
    public Bitmap getBitmap(Asset asset, int sampleSize) {
        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        try {
            inputStream = getInputStream(asset);

            if (inputStream != null) {
                bitmap = BitmapHelper.decodeArtwork(inputStream, sampleSize);
            }
        } catch (IOException e) {
            // allows a default image to be substituted
        } finally {
            closeQuietly(inputStream);
        }
        return bitmap;
    }

    @Override
    @Nullable
    public MediaPlayer getMediaPlayer(Asset asset) {
        FileInputStream inputStream = null;
        MediaPlayer mediaPlayer = null;
        MediaPlayer player = null;
        try {
            inputStream = getInputStream(asset);
            if (inputStream != null) {
                // The descriptor comes from the open stream and is handed to the player before
                // finally closes the stream.
                FileDescriptor fd = inputStream.getFD();
                player = new MediaPlayer();
                player.setDataSource(fd);
                mediaPlayer = player;
            }
        } catch (IOException ignored) {
            // A player created before setDataSource failed is released so its native resources are
            // freed.
            if (player != null) {
                player.release();
            }
        } finally {
            closeQuietly(inputStream);
        }
        return mediaPlayer;
    }

    @Override
    public void remove(Asset asset) {
        cleanUp(asset);
    }

    @Override
    public void purge() throws IOException {
        // A permanent store has no bulk eviction; assets can only be removed one at a time.
        throw new UnsupportedOperationException();
    }

    /*
     * Internal methods
     */
    private void writeData(byte[] bytes, File assetFile) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = getOutputStream(assetFile);
            outputStream.write(bytes);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    private boolean writeBitmap(Bitmap bitmap, File assetFile) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = getOutputStream(assetFile);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    private void cleanUp(Asset asset) {
        File assetFile = getFile(asset);
        // The result of delete is ignored, so a missing file is not an error here.
        assetFile.delete();
    }

    private File getFile(Asset asset) {
        return new File(mStoreDirectory, asset.getHash());
    }

    private BufferedOutputStream getOutputStream(File file) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(file), 8192);
    }

    /**
     * Returning null rather than throwing lets readers treat a missing asset as a null result.
     */
    private FileInputStream getInputStream(Asset asset) throws IOException {
        File file = getFile(asset);
        if (!file.exists()) {
            return null;
        }
        return new FileInputStream(file);
    }

    private static void closeQuietly(FileInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
