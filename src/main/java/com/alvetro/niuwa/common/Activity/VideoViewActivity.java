/*
 * Plays one URL on a SurfaceView. BaseMvpActivity binds the presenter before onCreate, and
 * onCreate registers this activity as the surface callback. Playback starts only in
 * surfaceCreated, once there is a surface to draw on, and can start again each time the surface is
 * recreated. A finished video closes the screen.
 */
package com.alvetro.niuwa.common.Activity;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

/**
 * Plays the video at the "key_url" extra (jlgl:// play-video link, "KEY_PORTRAIT" set) through
 * {@link VideoPlayPresenter}; the position is kept when the surface goes away and playback goes
 * on from it when the surface comes back.
 */
public class VideoViewActivity extends BaseMvpActivity<VideoPlayPresenter, VideoPlayView>
        implements VideoPlayView, SurfaceHolder.Callback {

    private String mUrl;

    @Override
    protected VideoPlayPresenter createPresenter() {
        return new VideoPlayPresenter();
    }

    @Override
    protected VideoPlayView getUi() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        // Null when the extra is missing; passed unchanged to startPlayback.
        mUrl = getIntent().getStringExtra("key_url");
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is handed over before playback starts so the player has somewhere to draw.
        getPresenter().setSurface(holder);
        getPresenter().startPlayback(mUrl);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        getPresenter().savePositionAndPause();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, because BaseMvpActivity's onDestroy detaches the
        // presenter from this UI after calling super.
        getPresenter().release();
        super.onDestroy();
    }

    @Override
    public void onPrepared(SimpleMediaPlayer simpleMediaPlayer) {
    }

    @Override
    public void onVideoPlayComplete() {
        finish();
    }

    @Override
    public void pauseVideo() {
        getPresenter().pausePlayback();
    }
}
