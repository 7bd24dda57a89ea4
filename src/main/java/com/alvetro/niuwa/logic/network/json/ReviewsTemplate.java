/*
 * Maps a level-review reply as a chain from data to lesson to review to resource, each level
 * carrying its own _id.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of a level review: progress (cur of total) and the lesson to review.
 */
public class ReviewsTemplate {
    public int code;
    public Data data;

    public static class Data {
        public String _id;
        public String ttl;
        /**
         * Both counters are ints and read 0 when nothing fills them.
         */
        public int cur;
        public int total;
        public Lesson lesson;

        public static class Lesson {
            public String _id;
            public String ttl;
            public String thmb;
            public Review review;
        }

        public static class Review {
            public String _id;
            public String desc;
            public String typ;
            public Resource resource;
        }

        public static class Resource {
            public String _id;
            public String typ;
        }
    }
}
