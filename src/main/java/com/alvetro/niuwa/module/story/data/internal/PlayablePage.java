package com.alvetro.niuwa.module.story.data.internal;

/**
 * A page with narration: its audio and the words to light up while it plays.
 */
public abstract class PlayablePage extends Page {

    public abstract boolean hasAudio();

    public abstract Asset getAudio();

    public abstract String getText();

    public abstract SpotlightInstruction[] getSpotlightInstructions();
}
