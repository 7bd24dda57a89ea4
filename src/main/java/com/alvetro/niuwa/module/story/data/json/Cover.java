/*
 * Represents a story's cover as a playable page: the artwork and the narration come from the image
 * and voice strings, and the page's text is the title. The four story fields are transient, so
 * Gson neither reads nor writes them. They stay null until they are set through their setters.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.SpotlightInstruction;

/**
 * The cover of a story: its artwork and the narrated title (Gson fills image and voice), with the
 * story's author, illustrator, length and level copied on by Story.getCover().
 */
public class Cover extends PlayablePage {

    String image;
    private String voice;
    private String title;
    private transient String storyAuthor;
    private transient String storyIllustrator;
    private transient String storyLength;
    private transient String storyLevel;

    public Asset getCoverArtwork() {
        return Asset.make(image);
    }

    @Override
    public boolean hasAudio() {
        // A null voice means the cover has no narration.
        return voice != null;
    }

    @Override
    public Asset getAudio() {
        // Checking hasAudio first means Asset.make is never called with a null voice.
        return hasAudio() ? Asset.make(voice) : null;
    }

    @Override
    public String getText() {
        return title;
    }

    @Override
    public SpotlightInstruction[] getSpotlightInstructions() {
        // The cover lights up no words. A new empty array is returned instead of null, so callers
        // can loop over it without a check.
        return new SpotlightInstruction[0];
    }

    public String getStoryAuthor() {
        return storyAuthor;
    }

    public void setStoryAuthor(String storyAuthor) {
        this.storyAuthor = storyAuthor;
    }

    public String getStoryIllustrator() {
        return storyIllustrator;
    }

    public void setStoryIllustrator(String storyIllustrator) {
        this.storyIllustrator = storyIllustrator;
    }

    public String getStoryLength() {
        return storyLength;
    }

    public void setStoryLength(String storyLength) {
        this.storyLength = storyLength;
    }

    public String getStoryLevel() {
        return storyLevel;
    }

    public void setStoryLevel(String storyLevel) {
        this.storyLevel = storyLevel;
    }
}
