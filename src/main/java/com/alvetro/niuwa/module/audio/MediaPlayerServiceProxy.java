/*
 * Wraps a bound MediaPlayerService for one caller and ties its playback to system audio focus.
 * startAndBindService starts and binds the service. Once onServiceConnected receives the local
 * binder, playback calls are forwarded to it. Until then each call is a no-op, and each query
 * returns 0, false or null. The proxy registers itself with the shared AudioFocusHelper and tracks
 * focus in mAudioFocus: it requests focus in start, drops it in stop, pause and reset, and pauses
 * or resumes playback when focus is lost or regained. Its hashCode travels to the service to mark
 * which proxy issued the current track.
 */
package com.alvetro.niuwa.module.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;

/**
 * The same instance is the ServiceConnection given to bindService and to unbindService, and also
 * the focus listener registered with the helper.
 */
public class MediaPlayerServiceProxy implements ServiceConnection, MusicFocusable{

    /** The tag name **/
    private static final String TAG = MediaPlayerServiceProxy.class.getSimpleName();

    /** The key to hash code **/
    public static final String  KEY_HASH_VALUE = "HASH_VALUE";

    /**
     * States held in mAudioFocus. Both NoFocus values make configAndStartMediaPlayer pause, and
     * only Focused lets giveUpAudioFocus abandon focus.
     */
    private static final int NoFocusNoDuck = 0;
    private static final int NoFocusCanDuck = 1;
    private static final int Focused = 2;

    AudioFocusHelper mAudioFocusHelper = null;
    int mAudioFocus = NoFocusNoDuck;

    private Context mContext = null;

    /**
     * Null until onServiceConnected and again after stopService; every forwarding method checks it
     * first.
     */
    private MediaPlayerService mPlaybackService = null;

    private PlayBackReceiver.PlayBackInterface listener;

    private ServiceConnectionListener mConnectionListener = null;

    /**
     * Result of bindService. stopService acts only when this is true, so it unbinds at most once
     * per successful bind.
     */
    private boolean mBound = false;

    /**
     * Takes the singleton focus helper, initializes it with the application context and registers
     * this proxy to receive focus gain and loss callbacks.
     */
    public MediaPlayerServiceProxy() {
        mContext = MyApplication.getContext();
        mAudioFocusHelper = AudioFocusHelper.getInstance();
        mAudioFocusHelper.initialize(MyApplication.getContext());
        mAudioFocusHelper.setFocusableListener(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        JlglLog.logInfo(TAG, "[onServiceConnected]");
        // The cast assumes the binder is MediaPlayerService's local binder; any other binder type
        // would throw ClassCastException here.
        MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
        mPlaybackService = binder.getService();
        JlglLog.logInfo(TAG, "[onServiceConnected] mPlaybackService == null ? %b", mPlaybackService == null);

        // The connection listener is told only once a non-null service is held, so its callback
        // can use the forwarding methods at once.
        if(null != mPlaybackService) {
            if(null != mConnectionListener) {
                mConnectionListener.onServiceConnected();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        JlglLog.logInfo(TAG, "[onServiceDisconnected]");
        if(null != mConnectionListener) {
            mConnectionListener.onServiceDisconnected();
        }
    }

    public void setConnectionListener(ServiceConnectionListener listener) {
        mConnectionListener = listener;
    }

    /**
     * The service is started as well as bound, so it keeps running after an unbind until
     * stopService. A failure is reported rather than thrown, and then mBound keeps its previous
     * value.
     */
    public void startAndBindService() {
        final Intent intent = new Intent(MyApplication.getContext(), MediaPlayerService.class);
        intent.putExtra(MediaPlayerServiceProxy.KEY_HASH_VALUE, hashCode());
        try {
            MyApplication.getContext().startService(intent);
            mBound = MyApplication.getContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public void playRightNow() {
        if (mPlaybackService != null) {
            mPlaybackService.playRightNow();
        }
    }

    public void setCurState(int state) {
        if (mPlaybackService != null) {
            mPlaybackService.setCurState(state);
        }
    }

    /**
     * Does nothing unless bound. The focus listener is detached and focus released before the
     * reference is cleared, so later calls become no-ops.
     */
    public void stopService() {
        if(mBound) {
            final Intent intent = new Intent(MyApplication.getContext(), MediaPlayerService.class);
            MyApplication.getContext().unbindService(this);
            MyApplication.getContext().stopService(intent);
            AudioFocusHelper.getInstance().setFocusableListener(null);
            giveUpAudioFocus();
            mPlaybackService = null;
            mBound = false;
        }
    }

    /** Try to abandon audio focus */
    void giveUpAudioFocus() {
        // Abandons focus only from Focused, and drops to NoFocusNoDuck only if the helper reports
        // success. A failed abandon leaves the state Focused for a later retry.
        if (mAudioFocus == Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) {
            mAudioFocus = NoFocusNoDuck;
        }
    }

    /** Try to get the system audio focus. */
    void tryToGetAudioFocus() {
        // Skips the request when already Focused. A refused request leaves mAudioFocus unchanged,
        // so the next start asks again.
        if (mAudioFocus != Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) {
            mAudioFocus = Focused;
        }
    }

    public String getTitle() {
        String title = null;
        if (null != mPlaybackService) {
            title = mPlaybackService.getTitle();
        }
        return title;
    }

    public void setAudioPlayDataSource(final String uri, final String title, final String source) {
        if(null != mPlaybackService) {
            // Passes this proxy's hashCode with the source so the service can record which proxy
            // set the current track; isSameInvoker compares against that value.
            mPlaybackService.setAudioPlayDataSource(uri, title, source, hashCode());
        }
    }

    public void setLooping(final boolean looping) {
    	if(null != mPlaybackService) {
    		mPlaybackService.setLooping(looping);
    	}
    }

    public void start(final boolean playWhenReady) {
        // Focus is requested even when not connected and regardless of playWhenReady,
        // which only goes on to the service.
        tryToGetAudioFocus();

        if(null != mPlaybackService) {
            mPlaybackService.start(playWhenReady);
        }
    }

    public void resume() {
        if(null != mPlaybackService) {
            mPlaybackService.resume();
        }
    }

    private boolean isSameInvoker() {
        // Dereferences mPlaybackService without a check, so callers must test it for null first,
        // as stop does.
        return hashCode() == mPlaybackService.getCurHashCode();
    }

    public void stop() {
        giveUpAudioFocus();
        // Only the proxy whose hashCode matches the service's current one stops playback, so a
        // proxy cannot stop a track set by another. Focus is released in either case.
        if(null != mPlaybackService && isSameInvoker()) {
            mPlaybackService.stop();
        }
    }

    public void pause() {
        // Focus is given up before pausing. When pause is reached from configAndStartMediaPlayer
        // after a loss, mAudioFocus is no longer Focused and this call does nothing.
        giveUpAudioFocus();
        if (null != mPlaybackService) {
            mPlaybackService.pause();
        }
    }

    public void reset() {
        giveUpAudioFocus();
        if(null != mPlaybackService) {
            mPlaybackService.reset();
        }
    }

    public boolean isPlaying() {
        boolean result = false;
        if(null != mPlaybackService) {
            result = mPlaybackService.isPlaying();
        }
        return result;
    }

    public boolean isPausing() {
        boolean result = false;
        if(null != mPlaybackService) {
            result = mPlaybackService.isPausing();
        }
        return result;
    }

    public int getDuration() {
        int duration = 0;
        if(null != mPlaybackService) {
            duration = mPlaybackService.getDuration();
        }
        return duration;
    }

    public int getPosition() {
        int position = 0;
        if(null != mPlaybackService) {
            position = mPlaybackService.getPosition();
        }
        return position;
    }

    public long seek(final long msec) {
        long position = 0L;
        if(null != mPlaybackService) {
            position = mPlaybackService.seek(msec);
        }
        return position;
    }

    public void setMediaPlayerListener(final PlayBackReceiver.PlayBackInterface listener) {
        this.listener = listener;
    }

    /**
     * Pauses playback when the audio focus is lost, and resumes a paused playback
     * when the audio focus has been gained.
     */
    void configAndStartMediaPlayer() {
        // Ducking is not used: a loss with canDuck true sets NoFocusCanDuck and pauses exactly
        // like a full loss.
        if(mAudioFocus == NoFocusNoDuck || mAudioFocus == NoFocusCanDuck) {
            JlglLog.logDebug(TAG, "[configAndStartMediaPlayer] mAudioFocus = NoFocusNoDuck, pause media player");
            if (isPlaying()) {
            	JlglLog.logDebug(TAG, "[configAndStartMediaPlayer] pause media player");
                pause();
            }
        } else if (mAudioFocus == Focused) {
            JlglLog.logDebug(TAG, "[configAndStartMediaPlayer] mAudioFocus = NoFocusNoDuck");
            // resume leaves mAudioFocus alone; onGainedAudioFocus has already set it to Focused.
            if(isPausing()) {
                resume();
            }
        }
    }

    @Override
    public void onGainedAudioFocus() {
        // The state is set before configAndStartMediaPlayer runs so that it takes the resume
        // branch.
        mAudioFocus = Focused;
        JlglLog.logDebug(TAG, "[onGainedAudioFocus] mAudioFocus = %d", mAudioFocus);
        configAndStartMediaPlayer();
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        mAudioFocus = canDuck ? NoFocusCanDuck : NoFocusNoDuck;
        JlglLog.logDebug(TAG, "[onLostAudioFocus] canDuck = %b", canDuck);
        configAndStartMediaPlayer();
    }

    /**
     * Implemented by the proxy's owner to learn when forwarding calls start reaching the service
     * and when the connection drops.
     */
    public interface ServiceConnectionListener {
        void onServiceConnected();
        void onServiceDisconnected();
    }
}
