package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

/** Response of GET api/lesson/reviews: how far the baby is through a level's review, and its next review lesson. */
public class ReviewsTemplate {
    public int code;
    public Data data;

    public static class Data implements Serializable {
        public int cur;
        public int total;
        public Lesson lesson;

        /** The next lesson to review and its review sub-lesson. */
        public static class Lesson implements Serializable {
            public String _id;
            public String ttl;
            public String thmb;
            public Lessons.SubsBean review;
        }
    }
}
