/*
 * Presenter for the detail fragment: it loads the goods detail and drives the intro video player.
 * requestGoodsDetail fetches the item on an io thread, handles it on the main thread and passes it
 * to the UI through fillView. The SimpleMediaPlayer follows the surface. surfaceCreated creates
 * the player once and attaches the display and listeners, setDataSource starts a URL, and
 * surfaceDestoryed marks that the next prepare should stay paused. releasePlayer stops the player
 * and cancels pending requests.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.view.SurfaceHolder;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InteractLessonDetailFragmentPresenter extends BasePresenter<InteractLessonDetailFragmentUI> implements SimpleMediaPlayer.OnCompleteListener, SimpleMediaPlayer.OnErrorListener, SimpleMediaPlayer.OnPreparedListener {


    public static final String TAG = "InteractLessonDetailFragmentPresenter";
    /**
     * The constructor replaces this group with the result of
     * RxUtils.getOrCreateCompositeSubscription, and releasePlayer clears it.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    private SimpleMediaPlayer mMediaPlayer;
    private String mVideoUrl;
    /**
     * Set when the surface is destroyed and read once by onPrepared, so a video prepared again
     * after the surface returns pauses instead of playing.
     */
    private AtomicBoolean mJumpBackFromHome = new AtomicBoolean();


    @Override
    public void onComplete() {
        getUi().onVideoPlayComplete();
    }

    @Override
    public void onError(int errorCode) {
        // The video never gets ready: the loading progress goes and the play button comes back.
        if (getUi() != null) {
            getUi().dismissLoadingProgres();
            getUi().pauseVideo();
        }
    }

    @Override
    public void onPrepared() {
        if (mJumpBackFromHome.get()) {
            getUi().pauseVideo();
        }
        // Reset after every prepare, so only the first prepare after a surface loss is paused.
        mJumpBackFromHome.set(false);

        getUi().onPrepared();
    }

    public InteractLessonDetailFragmentPresenter() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
    }

    public void requestGoodsDetail(String itemId) {
        // The request sends the current baby id from UserManager together with the item id.
        String babyId = UserManager.getInstance().getCurrentBabyId();
        mSubscriptions.add(
                ApiClient.getInstance().getApiService()
                        .getGoodsIntro(itemId, babyId)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                JlglLog.logInfo(TAG, "onError-->");
                            }

                            @Override
                            public void onNext(Object o) {

                                JlglLog.logInfo(TAG, "onNext-->");

                                handleGoodsDetail((GoodsDetailTemplete) o);
                            }

                            private void handleGoodsDetail(GoodsDetailTemplete goodsDetailTemplete) {

                                if (goodsDetailTemplete == null) {
                                    return;
                                }

                                // The video URL is kept only when both data and intro are present,
                                // and fillView still runs without them.
                                if (goodsDetailTemplete.data != null && goodsDetailTemplete.data.intro != null) {
                                    mVideoUrl = goodsDetailTemplete.data.intro.video;
                                }

                                if (getUi() != null) {
                                    getUi().fillView(goodsDetailTemplete);
                                }
                            }
                        })
        );
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The player is created once and reused when the surface is recreated. Only its display
        // and listeners are set again.
        if (mMediaPlayer == null) {
            mMediaPlayer = new SimpleMediaPlayer();
        }
        mMediaPlayer.setDisplay(holder);
        setOnPrepareListener();
    }

    public void surfaceDestoryed() {
        if (getUi() != null) {
            getUi().pauseVideo();
        }
        mJumpBackFromHome.set(true);
    }

    public void setDataSource(String url) {
        // Does nothing until surfaceCreated has made the player. If playback then fails, onError
        // dismisses the loading progress shown here.
        if (mMediaPlayer != null) {

            if (getUi() != null) {
                getUi().showLoadingProgress();
            }

            mMediaPlayer.start(url);
            if (getUi() != null) {
                getUi().hideVideoBg();
            }
        }
    }

    public void releasePlayer() {
        if (mMediaPlayer != null) {
            // Stopping is skipped when the player is idle, and onDestroy runs either way.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.onDestroy();
        }
        // clear unsubscribes pending requests but keeps the group usable for later adds.
        mSubscriptions.clear();
    }

    public void setOnPrepareListener() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setMediaPlayerListener(this, this, this);
        }
    }

    public boolean isVideoPlaying(){
        if(mMediaPlayer != null){
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    public void playVideo(){
        if(mMediaPlayer != null){
            mMediaPlayer.resume();
        }
    }

    public void pauseVideo(){
        // Pausing is skipped when nothing is playing, while playVideo resumes without checking the
        // state.
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
    }
}
