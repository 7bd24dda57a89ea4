/*
 * Holds a response listing the user's story books: a code and a list of Data entries, each with a
 * score, a type, an audio list and lesson identifiers. isPoint matches typ "point" ignoring case.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.List;

/**
 * 我的绘本集合
 */
public class MineStoryBookTemplate {

    public static class Data   {

//        答对的个数
        public int score;

//        类型 point or 其他类型
        public String typ;

        public List<String> audio;

//        子课程的id
        public String sublessonid;

//        unit
        public String unit;

        public String title;

        public String cover;

        public boolean playing;

        public boolean isPoint() {
            return "point".equalsIgnoreCase(typ);
        }
    }

    public int code;
    public List<Data> data;
}
