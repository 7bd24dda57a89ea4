/*
 * Summary of a story as read from JSON, exposed as a StoryInfo. Equality and hashing use only _id,
 * so two summaries of the same story compare equal whatever their other fields hold. Cover art is
 * resolved through the Asset cache from cover.image. getThumb returns null, and every summary
 * reports as new.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

/**
 * Data structure of JSON blob representing the summary of a story.
 */
public class StorySummary implements StoryInfo {



    String _id;
    @Nullable
    String title;
    @Nullable
    String length;
    @Nullable
    String level;
    @Nullable
    boolean published = true;
    @NotNull
    Cover cover;
    String illustrator;
    String author;


    @Nullable
    public String getLength() {
        return length;
    }

    public String getIllustrator() {
        return illustrator;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public String get_id() {
        return _id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public char getFAZLevel() {
        return level == null ? '#' : '#';
    }

    /**
     * Returns the raw level string, which getFAZLevel does not pass on.
     */
    public String getReadingLevel() {
        return level;
    }

    public boolean isPublished() {
        return published;
    }

    /**
     * Two summaries are considered equal if they have the same _id string.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StorySummary)) return false;

        StorySummary that = (StorySummary) o;

        // This object's _id must be non-null or this call throws; if the other object's _id is
        // null, the two simply compare unequal.
        return _id.equals(that._id);
    }

    @Override
    public int hashCode() {
        // Hashes _id alone to stay consistent with equals, so summaries can serve as HashMap and
        // HashSet keys.
        return _id.hashCode();
    }

    public Asset getCoverArtwork() {
        // Requires cover to be set; the same image URL always returns the same cached Asset.
        return Asset.make(cover.image);
    }

    public String getCoverThumbUrl() {
        return cover.image;
    }

    @Override
    public Asset getThumb() {
        return null;
    }

    @Override
    public boolean isNew() {
        return true;
    }

    @Nullable
    private transient DateTime mPublishedTime;
}
