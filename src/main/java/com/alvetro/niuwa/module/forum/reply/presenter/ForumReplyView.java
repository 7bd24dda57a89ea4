/*
 * Callbacks a compose screen gives ForumReplyPresenter: recording, playback and progress
 * notifications, the send result, and the CompositeSubscription that holds the presenter's network
 * requests.
 */
package com.alvetro.niuwa.module.forum.reply.presenter;

import rx.subscriptions.CompositeSubscription;

public interface ForumReplyView {

    /*** 录音回复 ***/
    void onShowAudioRecordView();

    void onUpdateAudioRecordProgress();

    void onAudioRecordStart();

    void onAudioRecording();

    void onAudioRecordEnd();

    void onAudioRecordPlayStart();

    void onAudioRecordPlayStop();

    void onAudioPlayStart();

    void onAudioPlayComplete();

    void onAudioPlayError();

    void onShowDeleteAudioDialog();

    CompositeSubscription getSubscriptions();

    void onReplySuccess(Object post);

    void onReplyFailed();

    void onAudioRecordCancel();

    void showProgress();

    void dismissProgress();

}
