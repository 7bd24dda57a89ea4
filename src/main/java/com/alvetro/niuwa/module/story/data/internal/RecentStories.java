package com.alvetro.niuwa.module.story.data.internal;

import com.google.gson.Gson;
import com.alvetro.niuwa.module.story.data.json.StoryInfoBlob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

/**
 * Represents the recent stories list. It wraps serialization/deserialization and conversion
 * to and from JSON.
 */
public class RecentStories {

    // We keep the last 10 stories in the MRU list
    private static final int RECENT_STORY_COUNT = 10;

    // Stories are sorted so that most recent stories are at top of list
    @NotNull
    private LinkedList<StoryInfoBlob> mStories = new LinkedList<>();

    // Default constructor
    public RecentStories() {
        // Starts from an empty JSON array, so a new list is empty.
        this("[]");
    }

    /**
     * Initialize MRU list with JSON data.
     * @param recentStoriesJSON JSON array
     */
    public RecentStories(String recentStoriesJSON) {
        Gson gson = new Gson();
        // A null result from Gson, such as for empty input, leaves the list empty instead of
        // failing.
        StoryInfoBlob[] matchArray = gson.fromJson(recentStoriesJSON, StoryInfoBlob[].class);
        if (matchArray != null) {
            Collections.addAll(mStories, matchArray);
        }
    }

    /**
     * Dump list as a JSON array.
     * @return JSON array of story info json objects
     */
    @Override
    public String toString() {
        JSONArray json = new JSONArray();
        Gson gson = new Gson();

        StoryInfoBlob items[] = new StoryInfoBlob[mStories.size()];

        mStories.toArray(items);

        // Serializes in list order, most recent first, so the constructor restores the same order.
        return gson.toJson(items, StoryInfoBlob[].class);
    }

    /**
     * An entry with the same id is removed and a fresh blob goes to the front, so ids are never
     * duplicated. The tail is then trimmed to RECENT_STORY_COUNT.
     */
    public void pushStory(StoryInfo newStory) {
        // See if story is already there, if it is, move it to top
        StoryInfoBlob matchedStory = null;
        Iterator<StoryInfoBlob> iterator = mStories.iterator();
        while (iterator.hasNext()) {
            StoryInfoBlob existingStory = iterator.next();
            if (existingStory.get_id().equals(newStory.get_id())) {
                matchedStory = existingStory;
                break;
            }
        }
        if (matchedStory != null) {
            mStories.remove(matchedStory);
        }
        mStories.addFirst(StoryInfoBlob.make(newStory));
        // Only keep the most recent stories
        while (mStories.size() > RECENT_STORY_COUNT)
            mStories.removeLast();
    }

    /**
     * Updates matching entries in place without reordering; an unknown id changes nothing.
     */
    public void updateStory(StoryInfo story) {
        for (StoryInfoBlob existingStory : mStories) {
            if (existingStory.get_id().equals(story.get_id())) {
                existingStory.update(story);
            }
        }
    }

    /**
     * Returns a copy of the list, so callers cannot reorder or trim it; the blobs themselves are
     * shared.
     */
    public List<StoryInfo> getStories() {
        return new ArrayList<>(mStories);
    }
}
