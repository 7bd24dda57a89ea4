package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Body of a sub-course progress report: the baby, course and sub-task, with the speaking and
 * interaction answers recorded on the way.
 */
public class CourseProgressTemplate {
    public String bid;
    public String courseid;
    public String subtaskid;
    public ArrayList<SpeakModel> speakurl = new ArrayList<>();
    public ArrayList<InteractionModel> interaction = new ArrayList<>();

    public static class SpeakModel {
        public String _id;
        public String url;
        public String score;
    }

    public static class InteractionModel {
        public String _id;
        public String score;
    }
}
