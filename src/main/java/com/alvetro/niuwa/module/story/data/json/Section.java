/*
 * Models a home-page section with a kind, a name and its items, either read from JSON or built
 * locally from stored stories. getKind maps the kind text to an enum, and any unrecognised value
 * falls back to UNKNOWN.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.model.StoryInfo;

import java.util.HashMap;
import java.util.List;

public class Section {
    private String kind;
    private String name;
    private SectionItem[] section_items;

    public enum Kind {
        UNKNOWN, CAROUSEL, STORIES, RECTANGLES, SQUARES
    }

    private static final HashMap<String, Kind> sKindMap = new HashMap<>();

    static {
        sKindMap.put("carousel", Kind.CAROUSEL);
        sKindMap.put("stories", Kind.STORIES);
        sKindMap.put("rectangles", Kind.RECTANGLES);
        sKindMap.put("squares", Kind.SQUARES);
    }

    public static Section fromStories(String sectionName,
            List<StoryInfo> recentStories) {
        Section section = new Section();
        // This must be the string key and not the enum, because getKind looks the text up in
        // sKindMap.
        section.kind = "stories";     // STORIES
        section.name = sectionName;
        section.section_items = new SectionItem[recentStories.size()];
        for (int i = 0; i < recentStories.size(); i += 1) {
            section.section_items[i] = SectionItem.fromStory(recentStories.get(i));
        }
        return section;
    }

    @SuppressWarnings("WeakerAccess")
    public Kind getKind() {
        Kind kindType = sKindMap.get(kind);
        if (kindType == null) {
            kindType = Kind.UNKNOWN;
        }
        return kindType;
    }

    public String getName() {
        return name;
    }

    public SectionItem[] getItems() {
        // A section with no items field yields an empty array, so callers can loop over it without
        // a null check.
        return (section_items != null) ? section_items : new SectionItem[]{};
    }
}
