package com.alvetro.niuwa.logic.network.json;

import java.util.List;

/**
 * Request body of a finished entrance test: baby, lesson, sub-lesson and the scored sections.
 */
public class EntranceTestProgress {
    public String bid;
    public String lessonid;
    public String sublessonid;
    public List<SuperLessonProgress.Section> units;

    public void setBid(String bid) {
        this.bid = bid;
    }
}
