package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of the course recommendation pop-up.
 */
public class RecommendCoursePopTemplete {
    public int code;
    public Data data;

    public static class Data {
        public String uuid;
        public String img;
        public String text;
        public String button;
        public String target;
    }
}
