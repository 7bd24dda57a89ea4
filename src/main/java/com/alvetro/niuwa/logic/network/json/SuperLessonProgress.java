/*
 * Plain data holder for a progress record: three identifier strings plus a list of Section
 * entries, each with audio, content, dialogue and detail lists, a skill and two int scores; both
 * classes print themselves as JSON through Gson.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.Gson;

import java.util.List;

public class SuperLessonProgress {
    public String bid;
    public String lessonid;
    public String sublessonid;
    public List<Section> units;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class Section {
        public String sectionid;
        public String audio;
        public String content;
        public List<Dialogue> dialogue;
        public List<RecordTemplete.Details> detail;
        public String skill;
        public int score;
        public int realscore;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
