/*
 * Merges two JSON pages into one spread. The right page supplies the overridden artwork, text,
 * Chinese text and audio flag, and the left page's artwork and text come through the separate Left
 * getters. Spotlight instructions come only from the left page.
 */
package com.alvetro.niuwa.module.story.data.internal;

import android.support.annotation.Nullable;

import com.alvetro.niuwa.module.story.data.json.JSONStoryPage;
import com.alvetro.niuwa.module.story.data.json.StoryPage;

import org.jetbrains.annotations.NotNull;

public class SpreadStoryPage extends StoryPage {

    private final JSONStoryPage mRight, mLeft;

    public SpreadStoryPage(JSONStoryPage left, JSONStoryPage right) {
        mLeft = left;
        mRight = right;
    }

    @NotNull
    @Override
    public Asset getArtwork() {
        return mRight.getArtwork();
    }

    @NotNull
    public Asset getLeftArtwork() {
        return mLeft.getArtwork();
    }

    @Override
    public String getChinese() {
        return mRight.getChinese();
    }

    public String getLeftChinese() {
        return mLeft.getChinese();
    }

    @Override
    public String getText() {
        return mRight.getText();
    }

    @Nullable
    public String getLeftText() {
        return mLeft.getText();
    }

    @Nullable
    @Override
    public Asset getAudio() {
        Asset audio = mRight.getAudio();
        // If the right page's audio URL contains the blank clip name, the left page's audio
        // replaces it, unless the left page has none; a null right audio is returned unchanged.
        if (audio != null && audio.getUrl().contains("0-blank.mp3")) {
            Asset leftAudio = mLeft.getAudio();
            if (leftAudio != null)
                audio = leftAudio;
        }
        return audio;
    }

    @Override
    public boolean hasAudio() {
        // Checks only the right page, even when getAudio would return the left page's clip.
        return mRight.hasAudio();
    }

    @NotNull
    @Override
    public SpotlightInstruction[] getSpotlightInstructions() {
        return mLeft.getSpotlightInstructions();
    }

}
