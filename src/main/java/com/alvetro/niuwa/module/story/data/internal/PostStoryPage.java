package com.alvetro.niuwa.module.story.data.internal;

import com.alvetro.niuwa.module.story.data.json.Story;

/**
 * Internal data structure for a page that holds a whole story.
 */
public class PostStoryPage extends Page {
    private Story mStory;

    /**
     * Holds the given Story by reference; the page adds nothing else.
     */
    public PostStoryPage(Story story) {
        mStory = story;
    }

    public Story getStory() {
        return mStory;
    }
}
