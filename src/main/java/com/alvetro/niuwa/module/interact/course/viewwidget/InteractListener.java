package com.alvetro.niuwa.module.interact.course.viewwidget;

/**
 * What a lesson widget tells the lesson player: the result it reached, the score of an answer,
 * and when the interaction starts or stops.
 */
public interface InteractListener {
    void onGainResult(String jumpId);

    void onScoreAnswer(int score, String jumpId);

    void onStartInteract();

    void onStopInteract();

    void reportInteractScoreToServer(String courseId, String widgetId, String widgetType, String scoreNum);

    void resetShowSpeakFlag(boolean flag);
}
