package com.alvetro.niuwa.module.course.contents;

/**
 * Server data of ApiService's CourseContents answers (BaseTemplate data).
 */
public class CourseContents {
}
