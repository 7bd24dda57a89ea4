/*
 * Callbacks through which the speak presenter reports video, recording playback, recording, upload
 * and finish events, plus the subscription container and fragment manager the presenter needs for
 * its network call and finish dialog.
 */
package com.alvetro.niuwa.module.speak.presenter;

import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

import rx.subscriptions.CompositeSubscription;

public interface SpeakView {
    // video play
    void onVideoPlayPrepared();
    void onVideoSizeChanged(int width, int height);
    void onVideoPlayComplete();
    void onVideoPlayResume();
    void onVideoPlayPaused();
    void onVideoPlayError(int what);
    void playFlashCard(SimpleMediaPlayer player, String url);

    // audio play
    void onRecordPlayStart(int id);
    void onRecordPlayError(int id);
    void onRecordPlayStop(int id);
    void onRecordPlayPrepared(int id);
    void onRecordPlayComplete(int id);

    // audio record
    void onAudioRecordCancel(int id);
    void onEncodeStart();
    void onEncodePermissionError();
    void onEncodeEnd();
    void onAudioRecordStart();
    void onAudioRecordStop();

    // audio upload
    void onUpLoadProgress(int progress);
    void onUpLoadStart();
    void onUpLoadFailed();
    void onUpLoadSucceed();

    // finish sub course
    void onFinishSubTask();
    /**
     * The presenter adds its progress submission here and makes no call unless a view is attached.
     */
    CompositeSubscription getSubscriptions();
    void calculateGrade();
    void onVideoCheckPause();
    void cancelCurrentAudioRecord();
    void initSpeachVp(SpeakCardModelTemplete modelTemplate);
    /**
     * Used to find or create and show the finish dialog.
     */
    FragmentManager getFragmentMgr();

    // download
    void onDownloadVideoProgress(int progress);
    void onDownloadVideoSuccess(String localVideoPath);
    void onDownloadVideoFailed();
    void onStartDownloadVideo();

    // video record
    void onStartVideoRecord();
}
