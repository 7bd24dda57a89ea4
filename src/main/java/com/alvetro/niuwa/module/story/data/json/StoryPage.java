package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;

/**
 * A page of the story: artwork, English text, its Chinese translation and narration.
 */
public abstract class StoryPage extends PlayablePage {

    public abstract Asset getArtwork();

    public abstract String getChinese();
}
