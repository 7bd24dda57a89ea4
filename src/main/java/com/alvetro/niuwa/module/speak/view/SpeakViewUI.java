package com.alvetro.niuwa.module.speak.view;

import com.alvetro.niuwa.module.speak.model.Result;

/**
 * A speaking card's view as the scorer's callbacks reach it: speech begins and ends, the score
 * arrives, the volume changes, or scoring fails.
 */
public interface SpeakViewUI {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onScoreAnswer(int score, Result result);

    void onEvent();

    void onError();

    void changeVolumeIcon(double volume);

    void stopXunFeiRecord();
}
