/*
 * Response holder pairing an int code with a Data payload of strings, flags, a score, an audio
 * list and a CheckData; it only stores public fields and has no logic.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.List;

public class SuperLessonProgressResult {
    public int code;

    public static class Data {
        public List<String> audio;
        public String poster;
        public String cover;
        public int score;
        public String thmb;
        public boolean eligibleforfood;
        public String desc;
        public String words;
        public String type;
        public String oral;
        public String wechatmsg;
        public CheckData check;
        public String totalStudyDays;
        public boolean paidCurLv;
    }

    public Data data;
}
