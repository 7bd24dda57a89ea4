package com.alvetro.niuwa.module.flashcard;

/**
 * A screen showing flash cards that plays the current card's word when its card is tapped.
 */
public interface FlashCardInterface {
    void clickFlashCardItemToPlay();
}
