package com.alvetro.niuwa.module.matchgame.listener;

/**
 * The matching game hears each answer of a question page: the right card, or a wrong one.
 */
public interface MatchInterface {
    void bingo();

    void wrongAnswer();
}
