/*
 * Holds the story summaries and count of a reply; unlike Section.getItems, the array comes back as
 * is, with no empty-array fallback.
 */
package com.alvetro.niuwa.module.story.data.json.response;

import com.alvetro.niuwa.module.story.data.json.StorySummary;

public class StoriesJsonResponse {
    private StorySummary[] stories;
    private int count;

    public StorySummary[] getStorySummaries() {
        return stories;
    }

    public int getCount() {
        return count;
    }
}
