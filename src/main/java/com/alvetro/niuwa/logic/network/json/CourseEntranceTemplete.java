/*
 * hasData is true only when the category list exists and has at least one row. course_cat is a
 * list of lists, so an inner row can still be empty when hasData is true.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response wrapper of the course entrance: the course categories.
 */
public class CourseEntranceTemplete {
    public int code;
    public Data data;

    public boolean hasData() {
        return data != null && data.course_cat != null && !data.course_cat.isEmpty();
    }

    public static class Data {
        public ArrayList<ArrayList<CourseCat>> course_cat;
    }

    public static class CourseCat implements Serializable {
        public String cat;
        public String ttl;
        public String icon;
        public String typ;
        public String desc;

        /**
         * isLesson and isStoryLesson compare typ exactly, so any other value or a null typ makes
         * both false.
         */
        public boolean isLesson() {
            return "lesson".equals(typ);
        }

        public boolean isStoryLesson() {
            return "storylesson".equals(typ);
        }
    }
}
