/*
 * Holds a single android MediaPlayer and replaces it each time a new sound is loaded from a raw
 * resource, an asset or a URL, starting playback once it is ready. Each init method releases any
 * previous player before building a new one, so only one player is live at a time. The
 * raw-resource path prepares asynchronously and starts in onPrepared. The asset and URL paths
 * prepare and start on the calling thread. Failures are logged and not rethrown, so callers get no
 * signal that playback did not start.
 */
package com.alvetro.niuwa.module.mediaplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.alvetro.log.JlglLog;

public class MediaPlayerWrapper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private final static String TAG = "MediaPlayerWrapper";
    private Context mContext;
    /**
     * Null until the first init call; stop and pause do nothing while it is null.
     */
    private MediaPlayer mMediaPlayer;

    public MediaPlayerWrapper(Context context) {
        mContext = context;

    }

    /**
     * Returns before audio is ready; playback begins later in onPrepared, which this object
     * registers as the prepared listener.
     */
    public void initMediaPlayerWithRawFile(int rawFile, boolean looping) {
        JlglLog.logInfo(TAG, "[initMediaPlayerWithRawFile]");
        AssetFileDescriptor fd = null;
        try {
            // Releases the old player first so its native resources are freed before a replacement
            // is created.
            if (mMediaPlayer != null) mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(looping);
            fd = mContext.getResources().openRawResourceFd(rawFile);
            mMediaPlayer.setDataSource(
                    fd.getFileDescriptor(),
                    fd.getStartOffset(),
                    fd.getLength()
            );

            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            // Asynchronous prepare keeps the caller from blocking; start is deferred to the
            // prepared callback.
            mMediaPlayer.prepareAsync();

        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception e) {
                    JlglLog.logError(TAG, "[initMediaPlayerWithRawFile] fd close");
                }
            }
        }
    }

    /**
     * Blocks the calling thread in prepare until the asset is decoded enough to start.
     */
    public void initMediaPlayerWithAssetsFile(String assetsFile, boolean looping) {
        AssetFileDescriptor fd = null;
        try {
            JlglLog.logInfo(TAG, "[initMediaPlayerWithAssetsFile]");
            // The asset is opened before the old player is released, so if the name is missing the
            // exception skips the release and the current player is left as it was.
            fd = mContext.getAssets().openFd(assetsFile);
            if (mMediaPlayer != null) mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(looping);
            mMediaPlayer.setDataSource(
                    fd.getFileDescriptor(),
                    fd.getStartOffset(),
                    fd.getLength()
            );
            mMediaPlayer.prepare();
            mMediaPlayer.start();

        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception e) {
                    JlglLog.logError(TAG, "[initMediaPlayerWithAssetsFile] fd close");
                }
            }
        }
    }

    /**
     * Prepares and starts synchronously, so the caller waits for the data source to become ready.
     */
    public void initMediaPlayerWithUrl(String remoteUrl, boolean looping) {
        try {
            if (mMediaPlayer != null) mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(looping);
            mMediaPlayer.setDataSource("...");
            mMediaPlayer.prepare();
            mMediaPlayer.start();

        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    public void stopMedia() {
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
    }

    public void pauseMedia() {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    /**
     * Only the raw-resource path registers this callback; it starts the player it is given.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        JlglLog.logInfo(TAG, "[onPrepared]");
        mediaPlayer.start();
    }

}
