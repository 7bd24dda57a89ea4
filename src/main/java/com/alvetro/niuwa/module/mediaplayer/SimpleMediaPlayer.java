/*
 * Wraps one Android MediaPlayer so callers can play a network URL, a local file path or an app raw
 * resource, with playback tied to audio focus through AudioFocusHelper. Each start variant records
 * whether to pause after preparing and an optional seek position, then prepareAndStart resets the
 * player, picks a data source by the path's prefix and calls prepareAsync. The player's callbacks
 * come back to this object: onPrepared starts playback, applies the pending seek or delayed pause
 * and notifies preparedListener, while completion and error release focus and notify their
 * listeners. Focus gain and loss reported by the helper go through configAndStartMediaPlayer,
 * which resumes or pauses. After onDestroy or releaseRes the player is null, and the guarded
 * accessors return 0 or false.
 */
package com.alvetro.niuwa.module.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.audio.MusicFocusable;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Universal MediaPlayer
 * 
 */
public class SimpleMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MusicFocusable {

    private static final String TAG = SimpleMediaPlayer.class.getSimpleName();
    /**
     * Focus states held in mAudioFocus; configAndStartMediaPlayer pauses in both NoFocus states
     * and resumes only in Focused.
     */
    private static final int NoFocusNoDuck = 0;
    private static final int NoFocusCanDuck = 1;

    protected static final int Focused = 2;
    /**
     * Starts as NoFocusNoDuck, so the first tryToGetAudioFocus always asks the helper.
     */
    public int mAudioFocus = NoFocusNoDuck;

    /**
     * Millisecond position to seek to once preparation finishes; seekToPause applies it only when
     * above 0 and then clears it, so start(path), which passes -1, seeks nowhere.
     */
    private int mPausePos;

    /**
     * Bound to the constructing thread's Looper; the delayed pause from onPrepared runs there, and
     * prepareAndStart drops all of its pending callbacks.
     */
    private Handler mHandler = new Handler();
    private MediaPlayer mMediaPlayer;
    public AudioFocusHelper mAudioFocusHelper;
    /**
     * True from onPrepared until the next reset in prepareAndStart or stop; onCompletion ignores
     * callbacks while it is false.
     */
    private boolean prepared = false;
    /**
     * Set by startAndPauseWhilePrepared, cleared by start, and consumed once in onPrepared.
     */
    private boolean shouldPauseAfterPrepared = false;

    public SimpleMediaPlayer() {
        this(false);
    }

    public SimpleMediaPlayer(boolean isLoop) {
        // 创建 MediaPlayer
        mMediaPlayer = new MediaPlayer();
        // Make sure the media player will acquire a wake-lock while playing.
        // If we don't do that, the CPU might go to sleep while the song is
        // playing,
        // causing playback to stop.
        mMediaPlayer.setLooping(isLoop);
        mMediaPlayer.setWakeMode(MyApplication.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Registers this instance as the helper's focus listener, so focus changes reach
        // onGainedAudioFocus and onLostAudioFocus.
        mAudioFocusHelper = AudioFocusHelper.getInstance();
        mAudioFocusHelper.initialize(MyApplication.getContext());
        mAudioFocusHelper.setFocusableListener(this);

        initListener();
    }

    private void initListener() {
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Playback starts in both modes; in pause-after-prepare mode the pause and seek follow 80
        // ms later, otherwise the seek happens at once while playing.
        mp.start();
        // 如果必要，则在开始后停止
        if (shouldPauseAfterPrepared) {
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pause();
                        seekToPause();
                    }
                }, 80);
            }
            // Cleared here rather than inside the runnable, so a source prepared next does not
            // inherit the mode.
            shouldPauseAfterPrepared = false;
        } else {
            seekToPause();
        }
        // Called right after start, before any delayed pause has run.
        if (preparedListener != null)
            preparedListener.onPrepared();
    }

    private void seekToPause() {
        if (mPausePos > 0) {
            seekTo(mPausePos);
            mPausePos = 0;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (vsChangedListener != null)
            vsChangedListener.onVideoSizeChange(width, height);
    }

    /**
     * Starts and immediately pauses without touching audio focus; failures, such as calling it
     * before preparation, are only logged.
     */
    public void startThenPause() {
        try {
            mMediaPlayer.start();
            mMediaPlayer.pause();
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!prepared)
            return;
        giveUpAudioFocus();
        if (completeListener != null)
            completeListener.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer go on to call onCompletion, so when prepared is true
        // completeListener fires after errorListener.
        giveUpAudioFocus();
        if (errorListener != null)
            errorListener.onError(what);
        return false; // true if the method handled the error, false if it
                      // didn't
    }

    @Override
    public void onGainedAudioFocus() {
        mAudioFocus = Focused;
        JlglLog.logDebug(TAG, "[onGainedAudioFocus] mAudioFocus = %d", mAudioFocus);
        configAndStartMediaPlayer();
    }

    /**
     * Example: onLostAudioFocus(true) sets NoFocusCanDuck, so a playing player is paused, and
     * pause's giveUpAudioFocus does nothing because focus is no longer Focused; on gain, resume's
     * tryToGetAudioFocus skips the request because mAudioFocus is already Focused, then the player
     * starts.
     */
    void configAndStartMediaPlayer() {
        if (mAudioFocus == NoFocusNoDuck || mAudioFocus == NoFocusCanDuck) {
            JlglLog.logDebug(TAG, "[configAndStartMediaPlayer] mAudioFocus = NoFocusNoDuck, pause media player");
            if (isPlaying()) {
                JlglLog.logDebug(TAG, "[configAndStartMediaPlayer] pause media player");
                pause();
            }
        } else if (mAudioFocus == Focused) {
            JlglLog.logDebug(TAG, "[configAndStartMediaPlayer] mAudioFocus = NoFocusNoDuck");
            resume();
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        mAudioFocus = canDuck ? NoFocusCanDuck : NoFocusNoDuck;
        JlglLog.logDebug(TAG, "[onLostAudioFocus] canDuck = %b", canDuck);

        configAndStartMediaPlayer();
    }

    protected void giveUpAudioFocus() {
        // Asks the helper only while focus is held, and marks it lost only if abandonFocus reports
        // success; otherwise mAudioFocus stays Focused.
        if (mAudioFocus == Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
            mAudioFocus = NoFocusNoDuck;
    }

    protected void tryToGetAudioFocus() {
        // Requests focus only when not already held; a refused request leaves the state unchanged.
        if (mAudioFocus != Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
            mAudioFocus = Focused;
    }

    public void setMediaPlayerListener(OnPreparedListener preparedListener, OnCompleteListener completeListener,
                                       OnErrorListener errorListener) {
        setMediaPlayerListener(preparedListener, completeListener, errorListener, null);
    }

    /**
     * Replaces all four listeners at once; a null argument silences that callback, and the
     * three-argument overload clears the video size listener.
     */
    public void setMediaPlayerListener(OnPreparedListener preparedListener, OnCompleteListener completeListener,
                                       OnErrorListener errorListener, OnVideoSizeChangedListener vsChangedListener) {
        this.preparedListener = preparedListener;
        this.completeListener = completeListener;
        this.errorListener = errorListener;
        this.vsChangedListener = vsChangedListener;
    }

    public OnPreparedListener preparedListener;
    public OnErrorListener errorListener;
    public OnCompleteListener completeListener;
    private OnVideoSizeChangedListener vsChangedListener;

    public interface OnPreparedListener {
        public void onPrepared();
    }

    public interface OnErrorListener {
        public void onError(int errorCode);
    }

    public interface OnCompleteListener {
        public void onComplete();
    }

    public interface OnVideoSizeChangedListener {
        public void onVideoSizeChange(int width, int height);
    }

    public void startRawFile(String name) {
        String path = "android.resource://" + MyApplication.getContext().getPackageName() + "/raw/" + name;
        start(path);
    }

    public void startRawFile(int resourceId) {
        // Same resource scheme, addressed by numeric resource id instead of the raw folder and
        // name.
        String path = "android.resource://" + MyApplication.getContext().getPackageName() + "/" + resourceId;
        start(path);
    }

    // 重载
    public void start(String path) {
        start(path, -1);
    }

    /**
     * A pausePosMillis above 0 is sought to after preparation; 0 or below leaves the start
     * position alone.
     */
    public void start(String path, int pausePosMillis) {
        shouldPauseAfterPrepared = false;
        mPausePos = pausePosMillis;
        prepareAndStart(path);
    }

    private void prepareAndStart(String path) {
        FileInputStream fs = null;
        try {
            JlglLog.logVerbose(TAG, "start source = %s", path);
            if (mMediaPlayer == null)
                return;
            // 如果我们还没有音频焦点，请查询它。
            tryToGetAudioFocus();
            // Drops a pending delayed pause from an earlier onPrepared so it cannot pause the new
            // source.
            mHandler.removeCallbacksAndMessages(null);
            // Reset returns the player to idle so a new data source can be set.
            mMediaPlayer.reset();
            prepared = false;

            // For a null or empty path the player stays idle after the reset: nothing is prepared
            // and no listener is told.
            if (!TextUtils.isEmpty(path)) {
                if (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://")) {
                    mMediaPlayer.setDataSource(path);
                } else if (!path.toLowerCase().startsWith("android.resource")) {
                    File file = new File(path);
                    fs = new FileInputStream(file);
                    FileDescriptor fd = fs.getFD();
                    if (fd != null) {
                        mMediaPlayer.setDataSource(fd);
                    }
                } else {
                    mMediaPlayer.setDataSource(MyApplication.getContext(), Uri.parse(path));
                }
                // Asynchronous; the outcome arrives in onPrepared or onError.
                mMediaPlayer.prepareAsync();
            }
        } catch (IllegalArgumentException e) {
            // Argument and state failures are only logged, so no listener hears of them; only an
            // IOException, such as a missing file, reaches errorListener, with code -1.
            JlglLog.logErrorWithThrowable(TAG, " IllegalArgumentException", e);
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, " IllegalStateException", e); // 状态异常，
                                                                             // 错误发生
        } catch (IOException e) {
            JlglLog.logErrorWithThrowable(TAG, " IOException", e); // io异常
            onError(mMediaPlayer, -1, -1);
        } finally {
            // Runs after setDataSource has returned; MediaPlayer documents that the caller may
            // close the descriptor at that point.
            IoUtils.closeQuietly(fs);
        }

    }

    /**
     * Keeps whatever mPausePos already holds, unlike start(path), which sets it to -1.
     */
    public void startAndPauseWhilePrepared(String path) {
        shouldPauseAfterPrepared = true;
        prepareAndStart(path);
    }

    public void startAndPauseWhilePrepared(String path, int pausePosMillis) {
        shouldPauseAfterPrepared = true;
        mPausePos = pausePosMillis;
        prepareAndStart(path);
    }

    /**
     * Accepts only http or https paths and silently ignores any other path or failure; playback
     * still needs prepareAsync, after which onPrepared starts it.
     */
    public void setDataSource(String path) {
        try {
            if (path != null
                    && (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://"))) {
                mMediaPlayer.setDataSource(path);
            }
        } catch (Exception e) {
        }

    }

    public void stop() {
        try {
            // Stopping, resetting, clearing prepared and releasing focus share one try, so if stop
            // throws the later steps are skipped and the exception goes to CrashReporter.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            prepared = false;
            giveUpAudioFocus();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public void prepareAsync() {
        try {
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    public void pause() {
        try {
            mMediaPlayer.pause();
            // Pausing always hands focus back, so resume must request it again.
            giveUpAudioFocus();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    public void resume() {
        try {
            // Playback starts even if the focus request is refused; only mAudioFocus is left
            // unchanged then.
            tryToGetAudioFocus();
            mMediaPlayer.start();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }


    public void playRightNow() {
        try {
            // Unlike resume, it requests no audio focus and catches only IllegalStateException.
            mMediaPlayer.start();
        } catch (IllegalStateException ex) {
            JlglLog.logErrorWithThrowable(TAG, "IllegalStateException", ex);
        }
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            // Any exception, including a call after the player was released, yields false.
            isPlaying = mMediaPlayer.isPlaying();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return isPlaying;
    }

    public void onDestroy() {
        giveUpAudioFocus();
        // Detaches this object from the helper so focus callbacks no longer reach it; the player's
        // own callbacks are cleared before release.
        AudioFocusHelper.getInstance().setFocusableListener(null);
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (null != mMediaPlayer)
            mMediaPlayer.setDisplay(holder);
    }

    public void seekTo(int msec) {
        // A no-op once the player has been released.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo(msec);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    public int getCurrentPos() {
        int pos = 0;
        // Returns 0 after release or when the player call fails.
        if (mMediaPlayer != null) {
            try {
                pos = mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return pos;
    }

    public int getDuration() {
        int duration = 0;
        // Returns 0 after release or when the player call fails.
        if (mMediaPlayer != null) {
            try {
                duration = mMediaPlayer.getDuration();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return duration;
    }

    public void setLooping(boolean isLooping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(isLooping);
        }
    }

    /**
     * Unlike onDestroy, this releases the player without giving up audio focus or unregistering
     * from the helper.
     */
    public void releaseRes() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
