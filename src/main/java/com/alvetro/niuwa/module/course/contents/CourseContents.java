package com.alvetro.niuwa.module.course.contents;

/**
 * Server data of ApiService's CourseContents answers (BaseTemplate data): the baby's major courses as
 * home's card tabs show them, the super course, MC and Phonics (each null when the baby has none).
 */
public class CourseContents {

    public Course xx;
    public Course mc;
    public Course ph;

    /** A course's title and the link that opens it. */
    public static class Course {
        public String ttl;
        public String tgt;
    }
}
