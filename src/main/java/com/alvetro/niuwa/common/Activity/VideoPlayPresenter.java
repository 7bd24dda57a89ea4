/*
 * Drives one SimpleMediaPlayer for a video screen and forwards its prepared and completion events
 * to a VideoPlayView. The player is created lazily by setSurface, which must run first; until then
 * every other method does nothing or returns false or 0. savePositionAndPause records the playback
 * position in shared state that the next startPlayback passes to the player, and the view's
 * pauseVideo is asked to pause.
 */
package com.alvetro.niuwa.common.Activity;

import android.view.SurfaceHolder;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

public class VideoPlayPresenter extends BasePresenter<VideoPlayView> implements SimpleMediaPlayer.OnCompleteListener,
        SimpleMediaPlayer.OnErrorListener, SimpleMediaPlayer.OnPreparedListener{

    public static final String TAG = "a";
    private SimpleMediaPlayer mediaPlayer;
    /**
     * Stays -1 until savePositionAndPause records a position; startPlayback passes it through
     * unchanged.
     */
    private int savedPosition = -1;

    /**
     * Reuses the existing player when called again, for example after a surface is recreated, so
     * only the display and listeners are replaced.
     */
    public void setSurface(SurfaceHolder surfaceHolder){
        if(mediaPlayer == null)
        {
            mediaPlayer = new SimpleMediaPlayer();
        }
        mediaPlayer.setDisplay(surfaceHolder);
        attachListeners();
    }

    public void attachListeners(){
        if(mediaPlayer != null){
            // The presenter registers itself for completion, error and preparation callbacks in
            // one call.
            mediaPlayer.setMediaPlayerListener(this, this, this);
        }
    }

    @Override
    public void onPrepared() {
        JlglLog.logInfo(TAG, "onPrepared...");
        // The view can be detached, so each callback checks getUi before forwarding.
        if (getUi() != null) {
            getUi().onPrepared(mediaPlayer);
        }
    }

    @Override
    public void onComplete() {
        JlglLog.logInfo(TAG, "onComplete...");
        if (getUi() != null) {
            getUi().onVideoPlayComplete();
        }
    }

    @Override
    public void onError(int errorCode) {
        JlglLog.logInfo(TAG, "onError...");
    }

    /**
     * Reads the position before asking the view to pause, so the value is taken before any pause
     * the view triggers.
     */
    public void savePositionAndPause() {
        if (mediaPlayer != null) {
            savedPosition = mediaPlayer.getCurrentPos();
        }
        if (getUi() != null) {
            getUi().pauseVideo();
        }
    }

    public void startPlayback(String path) {
        if (mediaPlayer != null) {
            mediaPlayer.start(path, savedPosition);
        }
    }


    public boolean isPlaying(){
        if(mediaPlayer != null){
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.playRightNow();
        }
    }

    public void pausePlayback() {
        // Checking isPlaying first means pause is only sent to a player that is currently playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resetPlayer(){
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // After stop, the player is prepared again and rewound to 0; an exception from either
            // call is printed and not rethrown.
            try {
                mediaPlayer.prepareAsync();
                mediaPlayer.seekTo(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * progress is on a 0..1000 scale. For example, 250 with a duration of 60000 seeks to 15000.
     * Multiplying before dividing keeps precision, and the product is computed in long.
     */
    public void seekToProgress(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) ((long) progress * mediaPlayer.getDuration() / 1000));
        }
    }

    /**
     * Returns 0 when no player exists; otherwise the position is logged on every call.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            int currentPos =  mediaPlayer.getCurrentPos();
            JlglLog.logInfo(TAG, "[getCurrentPos],currentPos:%s", currentPos);
            return currentPos;
        }
        return 0;
    }

    public void enableLooping() {
        if(mediaPlayer != null){
            mediaPlayer.setLooping(true);
        }
    }

    public int getDuration(){
        if(mediaPlayer != null){
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public void release(){
        if(mediaPlayer !=null)
        {
            mediaPlayer.releaseRes();
        }
    }
}
