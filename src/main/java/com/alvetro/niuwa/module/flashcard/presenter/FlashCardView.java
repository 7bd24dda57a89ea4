/*
 * Callbacks through which FlashCardPresenter drives the card pager and reports network, playback
 * and progress results; network results arrive on the Android main thread.
 */
package com.alvetro.niuwa.module.flashcard.presenter;

import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public interface FlashCardView {
    void enableButton(boolean flag);
    void updateVPData(ArrayList<FlashCardModel> cardModels);
    void onPrepared();
    /**
     * The presenter has already wrapped or clamped the index against its play list.
     */
    void changeVPView(int index);
    void onNetworkError();
    void onNetworkResponse();
    void onDoScaleAnimation(int index);
    void onFlashCardPlayComplete(int index);
    /**
     * When there is no SpeakView, returning true stops audio from starting.
     */
    boolean isChannelShowing();
    void onSubCourseReportSucceed(UnitDataTemplate unitDataTemplate, String subTaskId);
    void onSubCourseReportFailed();
    /**
     * Every presenter request is added here, so unsubscribing this cancels them all.
     */
    CompositeSubscription getSubscriptions();
    void onShowLoading();
    void onDismissLoading();
    void onUpdateSpeakCardModelTemplete(SpeakCardModelTemplete speakCardModelTemplete);
}
