/*
 * Holds no logic: each field is filled from the response JSON by its name, so renaming a field or
 * a member of a nested class stops that value from being read.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of a course category page: its categories, channels and age ranges, and one page of courses.
 */
public class CourseChannelModelTemplate {
    public int code;
    public Data data;

    public static class Data {
        public String catid;
        public String channel;
        public int page;
        public ArrayList<CourseCat> cat;
        public ArrayList<CourseChannel> ch;
        public ArrayList<CourseTemplate> courses;
    }

    public static class CourseCat {
        public String cat;
        public String ttl;
        public String desc;
        public String thmb;
        public boolean sel;
        /**
         * Each category carries its own list of CourseAge entries. These have the same fields as
         * Age in this package but are a separate type.
         */
        public ArrayList<CourseAge> age;
    }

    public static class CourseChannel {
        public String channel;
        public String ttl;
        public String thmb;
        public boolean sel;
    }

    public static class CourseAge {
        public String channel;
        public String ttl;
        public boolean sel;
    }
}
