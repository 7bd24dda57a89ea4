/*
 * Stores asset payloads on disk in a size-bounded LRU cache keyed by each asset's hash, acting as
 * one AssetStore layer. Writes go through putBytes or putBitmap, which open an editor, write value
 * 0, flush and commit, or abort on failure. Reads open a snapshot, consume its value-0 stream and
 * close the snapshot in finally. Every entry holds exactly one value because the cache is opened
 * with a value count of 1. Failed reads return null or false instead of throwing, so callers can
 * move on to another store or a default image.
 */
package com.alvetro.niuwa.module.story.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.jakewharton.disklrucache.DiskLruCache;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.helpers.BitmapHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * A cache layer based on a DiskLruCache.
 */
public class ReaderDiskCache implements AssetStore, CacheStatisticsProvider {
    /**
     * Equals 1024 × 1024 × 1024 = 1,073,741,824 bytes.
     */
    public static final long ONE_GIGABYTE = 1024l * 1024l * 1024l;
    /** Default maximum cache size--50MB */
    protected static final long MAX_CACHE_SIZE = 50l * 1024l * 1024l;

    /**
     * Buffer used for both reading and writing entries: 8 × 1024 = 8192 bytes.
     */
    static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Every entry is keyed by Asset.getHash() and has a single value, always read and written at
     * index 0.
     */
    protected final DiskLruCache mDiskLruCache;

    /**
     * Uses the 50MB default limit.
     */
    public ReaderDiskCache(Context context, String id) throws AssetStoreException {
        this(context, id, MAX_CACHE_SIZE);
    }

    public ReaderDiskCache(Context context, String id, long maxSize) throws AssetStoreException {
        File cacheDir = getCacheDir(context, id);
        try {
            // Opens app version 1 with one value per entry, which is why every read and write uses
            // index 0; an IOException from open is rethrown wrapped in AssetStoreException.
            mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, maxSize);
        } catch (IOException e) {
            throw new AssetStoreException(e);
        }
    }

    /**
     * Builds the path of the subdirectory named id under the context cache directory, e.g. id
     * "images" gives <cacheDir>/images; this method only builds the File and does not create the
     * directory.
     */
    protected static File getCacheDir(Context context, String id) throws AssetStoreException {
        File cacheParentDir = context.getCacheDir();
        // Without a cache directory no store can be built, so construction fails with
        // AssetStoreException.
        if (cacheParentDir == null) {
            // catastrophic!
            throw new AssetStoreException(null);
        }
        String parentDirPath = cacheParentDir.getPath();
        return new File(parentDirPath + File.separator + id);
    }

    /**
     * Calls a recursive delete on the cache directory for the given id
     */
    public static void deleteCache(Context context, String id) {
        // Any failure, including a missing cache directory, is swallowed silently.
        try {
            File cacheDir = getCacheDir(context, id);
            deleteRecursive(cacheDir);
        } catch (Exception e) {
        }
    }

    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        // Children are deleted before their directory because File.delete only removes empty
        // directories; listFiles returns null on an I/O error, which skips the loop.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }

        fileOrDirectory.delete();
    }

    @Override
    public CacheStatistics getStatistics() {
        // subtract one to not count the "journal" file
        File directory = mDiskLruCache.getDirectory();
        File[] allFiles = directory.listFiles();
        // The listing counts entry files plus the journal, hence the minus one; a null listing
        // reports zero objects. Size and limit come from the cache's own byte accounting.
        int occupied = allFiles == null ? 0 : allFiles.length - 1;
        long size = mDiskLruCache.size();
        long maxSize = mDiskLruCache.getMaxSize();
        return new CacheStatistics(occupied, size, maxSize);
    }

    @Override
    public void putBytes(Asset asset, byte[] bytes) {
        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while another edit of the same key is in progress, so a concurrent
            // write for that hash is simply skipped.
            editor = mDiskLruCache.edit(asset.getHash());
            if (editor == null) {
                return;
            }

            // writeData swallows write errors itself; only an IOException from closing the stream
            // reaches the catch below and aborts the edit.
            writeData(bytes, editor);
            mDiskLruCache.flush();
            editor.commit();
        } catch (IOException e) {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void putBitmap(Asset asset, Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        try {
            editor = mDiskLruCache.edit(asset.getHash());
            if (editor == null) {
                return;
            }
            // compress returns false when the bitmap can't be encoded; the edit is then aborted
            // rather than committed.
            boolean success = writeBitmap(bitmap, editor);

            if (success) {
                mDiskLruCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public boolean contains(Asset asset) {
        boolean result = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskLruCache.get(asset.getHash());
            // An entry counts as present only if both its snapshot and its value stream exist; the
            // snapshot is closed in finally to release the open stream.
            result = snapshot != null && snapshot.getInputStream(0) != null;
        } catch (IOException ignored) {
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return result;
    }

    @Override
    @Nullable
    public byte[] getBytes(Asset asset) {
        byte[] result = null;

        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskLruCache.get(asset.getHash());
            if (snapshot == null) {
                return null;
            }

            InputStream inputStream = snapshot.getInputStream(0);
            if (inputStream != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                byte[] data = new byte[IO_BUFFER_SIZE];

                // Copies the stream in 8192-byte chunks until read returns -1; e.g. a 20000-byte
                // entry takes reads of 8192, 8192 and 3616 bytes.
                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                result = buffer.toByteArray();
            }
        } catch (IOException e) {
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return result;
    }

    @Override
    public Bitmap getBitmap(Asset asset, int sampleSize) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskLruCache.get(asset.getHash());
            if (snapshot == null) {
                return null;
            }
            final InputStream inputStream = snapshot.getInputStream(0);
            if (inputStream != null) {
                // The stream must be fully decoded here, before finally closes the snapshot and
                // with it the stream.
                bitmap = BitmapHelper.decodeArtwork(inputStream, sampleSize);
            }
        } catch (IOException e) {
            // allows a default image to be substituted
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return bitmap;
    }

    @Override
    @Nullable
    public MediaPlayer getMediaPlayer(Asset asset) {
        MediaPlayer mediaPlayer = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskLruCache.get(asset.getHash());
            if (snapshot == null) {
                return null;
            }
            final InputStream inputStream = snapshot.getInputStream(0);
            if (inputStream == null) {
                return null;
            }
            // MediaPlayer needs a file descriptor, which only a FileInputStream exposes; any other
            // stream type throws a RuntimeException that the IOException catch does not absorb,
            // though finally still closes the snapshot.
            if (inputStream instanceof FileInputStream) {
                FileDescriptor fd = ((FileInputStream) inputStream).getFD();
                MediaPlayer player = new MediaPlayer();
                // The player receives the descriptor before the snapshot, and with it the stream,
                // is closed in finally.
                player.setDataSource(fd);
                mediaPlayer = player;
            } else {
                throw new RuntimeException("DiskLruCache.getInputStream() returned an object that wasn't a FileInputStream. " +
                                               "Perhaps the internals changed? MediaPlayer won't" +
                                               "play from a generic InputStream, a FileInputStream is needed.");
            }
        } catch (IOException e) {
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return mediaPlayer;
    }

    @Override
    public void remove(Asset asset) {
        try {
            // A failed removal is ignored, so the entry may stay in the cache.
            mDiskLruCache.remove(asset.getHash());
        } catch (IOException ignored) {
        }
    }

    @Override
    public void purge() throws IOException {
        // Dropping the limit to 0 and flushing is meant to evict every entry. The limit is then
        // restored to its previous value.
        long maxSize = mDiskLruCache.getMaxSize();
        mDiskLruCache.setMaxSize(0);
        mDiskLruCache.flush();
        mDiskLruCache.setMaxSize(maxSize);
    }

    /*
     * Internal methods
     */
    private void writeData(byte[] bytes, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            // Value index 0 is the entry's only value; the stream is buffered with IO_BUFFER_SIZE
            // bytes.
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            out.write(bytes);
        } catch (Exception e) {
            // fails silently and we'll just get a null result
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            // Encodes as JPEG at quality 95, so the stored image is lossy and any alpha channel is
            // not kept.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
