/*
 * Contract between the interactive lesson logic and the screen that shows it. It exposes the
 * course id and score, and lets the caller drive the play button, the timeout progress bar,
 * transitions, loading, replay, the end of the lesson, script errors, results and the widgets to
 * display.
 */
package com.alvetro.niuwa.module.interact.course.view;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetBase;

public interface InteractView extends BaseView {
    String getCourseId();
    int getScoreNum();
    void showScoreView();
    void showReplayDialog();
    void removeMaskAllView();
    boolean hasFocus();
    void setBtnPlay(boolean isPlaying);
    void updateTimeOutProgress(int progress);
    void resetTimeOutProgress();
    void hideTimeOutProgress();
    void showTimeOutProgress();
    void notifyInteractLayerTimeOut();
    void dismissLoadingProgress();
    void removeTransition();
    void showTransition();
    void hideTransition();

    void onEndOfLesson();

    void onPrepareAdjustVideoSize(int width, int height);

    void releaseResAndExit();

    void onRequestIteractLessonScriptError();

    void toastReplay();

    void onGainResult(String rst);

    void onTimeOut();

    void showInteractView(InteractWidgetBase widgetBase);
}
