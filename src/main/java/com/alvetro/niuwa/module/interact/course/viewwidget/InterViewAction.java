package com.alvetro.niuwa.module.interact.course.viewwidget;

/**
 * What the lesson player asks of every widget view: the time-out bar and the result.
 */
public interface InterViewAction {
    void onInteractTimeOut();

    void onMatchResult(String rst);

    void updateTimeOutProgress(int progress);

    void resetTimeOutProgress();

    void hideTimeOutProgress();

    void showTimeOutProgress();
}
