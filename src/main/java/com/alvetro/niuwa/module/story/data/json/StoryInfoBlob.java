/*
 * Minimal story record stored in the recent-stories JSON list. make(StoryInfo) copies the id,
 * title and level from any StoryInfo and always sets thumb to an empty string. The four-argument
 * make sets all four fields directly.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;

/**
 * JSON data structure of the minimal story info, as stored by RecentStories.
 */
public class StoryInfoBlob implements StoryInfo {
    String id;
    String title;
    char faz_level;
    String thumb;

    public static StoryInfoBlob make(StoryInfo from) {
        StoryInfoBlob result = new StoryInfoBlob();
        result.update(from);
        return result;
    }

    public static StoryInfoBlob make(String id, String title, char faz_level, String thumb) {
        StoryInfoBlob result = new StoryInfoBlob();
        result.update(id, title, faz_level, thumb);
        return result;
    }

    /**
     * Used both to create records and to refresh a stored record in place; any thumb set earlier
     * is reset to an empty string.
     */
    public void update(StoryInfo from) {
        update(
                from.get_id(),
                from.getTitle(),
                from.getFAZLevel(),
                "");
    }

    private void update(String id, String title, char faz_level, String thumb) {
        this.id = id;
        this.title = title;
        this.faz_level = faz_level;
        this.thumb = thumb;
    }

    @Override
    public String get_id() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public char getFAZLevel() {
        // An unset char field is 0, so a record with no level reads as '#'.
        return faz_level == 0 ? '#' : faz_level;
    }

    @Override
    public Asset getThumb() {
        // Wraps thumb through the shared Asset cache; for records built from a StoryInfo, this is
        // the empty-string entry.
        return Asset.make(thumb);
    }

    @Override
    public boolean isNew() {
        // Stored records are never reported as new.
        return false;
    }
}
