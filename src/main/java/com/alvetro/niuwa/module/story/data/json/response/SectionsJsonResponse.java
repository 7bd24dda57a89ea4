/*
 * Holds the sections array and count of a reply and hands both back without checks or copying.
 */
package com.alvetro.niuwa.module.story.data.json.response;

import com.alvetro.niuwa.module.story.data.json.Section;

public class SectionsJsonResponse {
    private Section[] sections;
    private int count;

    public Section[] getSections() {
        return sections;
    }

    public int getCount() {
        return count;
    }
}
