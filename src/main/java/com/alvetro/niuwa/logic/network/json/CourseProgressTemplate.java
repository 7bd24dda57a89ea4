/*
 * Built on the client and filled step by step. speakurl and interaction start as empty lists, so
 * scores can be added without a null check and an unused list is sent as an empty array;
 * screenshot stays null until it is set.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;
import java.util.ArrayList;

/**
 * Request body reporting a finished sub-task of a course, with speaking scores, interaction scores and handwriting screenshots.
 */
public class CourseProgressTemplate implements java.io.Serializable {
    public String bid;
    public String courseid;
    public String subtaskid;
    public ArrayList<SpeakModel> speakurl = new ArrayList<>();
    public ArrayList<InteractionModel> interaction = new ArrayList<>();
    public ScreenShot screenshot;

    /**
     * True only when both courseid and subtaskid are neither null nor empty; bid is not checked.
     */
    public boolean hasCourseIDAndSubID() {
        return !TextUtils.isEmpty(courseid) && !TextUtils.isEmpty(subtaskid);
    }

    public static class SpeakModel implements java.io.Serializable {
        public String _id;
        public String url;
        /**
         * The speaking score is held as a string, unlike the int score of InteractionModel.
         */
        public String score;
    }

    public static class InteractionModel implements java.io.Serializable {
        public String _id;
        public int score;
    }

    public static class ScreenShot implements java.io.Serializable {
        public String _id;
        public ArrayList<String> url;
    }
}
