package com.alvetro.niuwa.module.story.data.internal;

/**
 * What the shelf, the recent list and the reader know of a story without its pages.
 */
public interface StoryInfo {

    String get_id();

    String getTitle();

    char getFAZLevel();

    Asset getThumb();

    boolean isNew();
}
