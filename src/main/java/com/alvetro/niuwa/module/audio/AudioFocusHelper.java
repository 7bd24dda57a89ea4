/*
 * Wraps the system AudioManager behind one shared instance. initialize stores the manager,
 * requestFocus and abandonFocus register this object for the music stream, and the system's focus
 * callbacks are passed on to whichever MusicFocusable was set last. initialize must run before the
 * focus or volume methods, because mAM stays null until then.
 */
package com.alvetro.niuwa.module.audio;

import android.content.Context;
import android.media.AudioManager;

import com.alvetro.log.JlglLog;


public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Receives the focus events passed on from onAudioFocusChange; while it is null, focus changes
     * are dropped.
     */
    MusicFocusable mFocusable = null;
    AudioManager mAM;

    private static AudioFocusHelper INSTANCE = new AudioFocusHelper();
    public static AudioFocusHelper getInstance() {
        return INSTANCE;
    }

    private AudioFocusHelper() {
    }

    public void initialize(Context context) {
        mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Passing null clears the listener, so onAudioFocusChange ignores later events.
     */
    public void setFocusableListener(MusicFocusable musicFocusable) {
        if (mFocusable != musicFocusable)
            mFocusable = musicFocusable;
    }

    /**
     * This object is the registered listener, so later gains and losses on the music stream come
     * back through onAudioFocusChange; the result is true only when the request is granted
     * straight away.
     */
    public boolean requestFocus() {
        return(AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN));
    }

    public boolean abandonFocus() {
        return(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this));
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        JlglLog.logDebug(AudioFocusHelper.class.getSimpleName(), "[onAudioFocusChange] mFocusable == null ? %b", mFocusable == null);
        if(null == mFocusable)
            return;

        JlglLog.logDebug(AudioFocusHelper.class.getSimpleName(), "[onAudioFocusChange] focusChange %d", focusChange);

        // A permanent loss passes false; both transient kinds, including the one that allows
        // ducking, pass true, and any other code is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
        }
    }

    /**
     * FLAG_SHOW_UI makes the system show its volume panel; lowerVolume does the same in the other
     * direction.
     */
    public void raiseVolume() {
        mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
    }

    public void lowerVolume() {
        mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
    }

}
