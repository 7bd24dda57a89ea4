/*
 * Page read from JSON fields. The getters return the raw strings, or wrap the background and voice
 * URLs as cached Assets. The space-separated timestamp field is parsed on demand into a chain of
 * SpotlightInstruction objects, which is kept in a transient field so that Gson does not serialize
 * it and it is built only once.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.SpotlightInstruction;

import org.jetbrains.annotations.NotNull;

public class JSONStoryPage extends StoryPage {
    private String background;
    private String voice;
    private String text;
    private String chinese;
    private String _id;
    private String timestamp;
    private transient SpotlightInstruction[] mSpotlightInstructions;


    @Override
    public String getChinese() {
        return chinese;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Asset getArtwork() {
        return Asset.make(background);
    }

    @Override
    public boolean hasAudio() {
        return voice != null;
    }

    @Override
    public Asset getAudio() {
        // A page with no voice URL yields null rather than an Asset.
        if (!hasAudio())
            return null;
        return Asset.make(voice);
    }

    @NotNull
    @Override
    public SpotlightInstruction[] getSpotlightInstructions() {
        if (mSpotlightInstructions == null) {
            // A missing timestamp gives an empty array, never null, so callers can iterate without
            // checks.
            if (timestamp == null) {
                mSpotlightInstructions = new SpotlightInstruction[0];
            } else {
                String [] components = timestamp.split(" ");
                mSpotlightInstructions = new SpotlightInstruction[components.length];
                // Each instruction receives its predecessor, so the second instruction's start is
                // the first's end and its offset is the sum of both offsets.
                SpotlightInstruction previous = null;
                for (int i = 0; i < components.length; i++) {
                    mSpotlightInstructions[i] = new SpotlightInstruction(components[i], previous);
                    previous = mSpotlightInstructions[i];
                }
            }
        }
        return mSpotlightInstructions;
    }
}
