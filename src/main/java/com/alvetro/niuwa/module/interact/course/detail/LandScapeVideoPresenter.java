/*
 * Owns one SimpleMediaPlayer for the landscape fragment and forwards surface events to it. The
 * player is nulled when the surface is destroyed and is recreated on the next surfaceCreated.
 * Every other call does nothing while the player is null.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.view.SurfaceHolder;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

public class LandScapeVideoPresenter extends BasePresenter<LandScapeUI> implements SimpleMediaPlayer.OnCompleteListener, SimpleMediaPlayer.OnErrorListener, SimpleMediaPlayer.OnPreparedListener {
    private SimpleMediaPlayer mMediaPlayer = new SimpleMediaPlayer();

    public void surfaceCreated(SurfaceHolder holder){
        if(mMediaPlayer==null){
            mMediaPlayer = new SimpleMediaPlayer();
        }
    }

    public void setOnPrepareListener(){
        if(mMediaPlayer!=null){
            mMediaPlayer.setMediaPlayerListener(this,this,this);
        }
    }

    public void setDisplay(SurfaceHolder holder){
        if(mMediaPlayer!=null){
            mMediaPlayer.setDisplay(holder);
        }
    }

    /**
     * After this, setDisplay, setOnPrepareListener and setDataSource are no-ops until
     * surfaceCreated runs again.
     */
    public void surfaceDestoryed(SurfaceHolder holder){
        if(mMediaPlayer!=null){
            mMediaPlayer.onDestroy();
        }
        mMediaPlayer = null;
    }
    public void setDataSource(String path){
        if(mMediaPlayer!=null){
            // The path goes straight to the player's start call; there is no separate step for
            // setting a source.
            mMediaPlayer.start(path);
        }
    }
    @Override
    public void onComplete() {

    }

    @Override
    public void onError(int what) {

    }

    @Override
    public void onPrepared() {

    }
}
