package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;
import java.util.ArrayList;

/**
 * Request body reporting a finished sub-task of a course, with speaking scores, interaction scores and handwriting screenshots.
 */
public class CourseProgressTemplate {
    public String bid;
    public String courseid;
    public String subtaskid;
    public ArrayList<SpeakModel> speakurl = new ArrayList<>();
    public ArrayList<InteractionModel> interaction = new ArrayList<>();
    public ScreenShot screenshot;

    public boolean hasCourseIDAndSubID() {
        return !TextUtils.isEmpty(courseid) && !TextUtils.isEmpty(subtaskid);
    }

    public static class SpeakModel {
        public String _id;
        public String url;
        public int score;
    }

    public static class InteractionModel {
        public String _id;
        public int score;
    }

    public static class ScreenShot {
        public String _id;
        public ArrayList<String> url;
    }
}
