/*
 * Plays recorded audio for a NativeGameActivity and reports back to the activity when playback
 * ends. startRecord and startRecordForAI both play through one shared player; the playAI flag they
 * set decides which activity callback runs at the end. An error ends playback the same way as
 * completion, so the activity carries on in both cases. Pause and resume are paired through the
 * audioResume flag.
 */
package com.alvetro.niuwa.module.game;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.module.mediaplayer.NativeGameSimpleMediaplayer;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

public class NativeGamePresenter implements SimpleMediaPlayer.OnCompleteListener, SimpleMediaPlayer.OnErrorListener {
    private static final String TAG = "NativeGamePresenter";

    private NativeGameActivity mContext;
    private NativeGameSimpleMediaplayer mAudioPlayer;
    /**
     * True only while playback was paused by pausePlayRecord, so resumePlayRecord does not restart
     * audio that had stopped or was never playing.
     */
    private boolean audioResume;

    /**
     * Remembers the kind of the latest playback; a new start overwrites it, so a callback refers
     * to the most recent start.
     */
    private boolean playAI;

    public NativeGamePresenter(NativeGameActivity activity) {
        mContext = activity;
        mAudioPlayer = new NativeGameSimpleMediaplayer();
        // This presenter handles completion and errors; the first listener slot is left empty.
        mAudioPlayer.setMediaPlayerListener(null, this, this);
    }

    public void startRecord(String recordUrl) {
        JlglLog.logInfo(TAG, "[startRecord],url:%s", recordUrl);
        playAI = false;
        if (mAudioPlayer != null) {
            mAudioPlayer.start(recordUrl);
        }
    }

    public void startRecordForAI(String recordUrl) {
        playAI = true;
        if (mAudioPlayer != null) {
            mAudioPlayer.start(recordUrl);
        }
    }

    public void pausePlayRecord() {
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
            audioResume = true;
        }
    }

    public void resumePlayRecord() {
        if (mAudioPlayer != null && audioResume) {
            // The flag is cleared before resuming, so a second resume call does nothing.
            audioResume = false;
            mAudioPlayer.resume();
        }
    }

    @Override
    public void onComplete() {
        JlglLog.logInfo(TAG, "play record [onComplete]");
        if (playAI) {
            mContext.onPlayRecordCompleteForAI();
        } else {
            mContext.onPlayRecordComplete();
        }
    }

    @Override
    public void onError(int i) {
        JlglLog.logInfo(TAG, "play record [onComplete]");
        // Errors go to the same activity callbacks as completion, so the game flow continues after
        // a failed playback.
        if (playAI) {
            mContext.onPlayRecordCompleteForAI();
        } else {
            mContext.onPlayRecordComplete();
        }
    }
}
