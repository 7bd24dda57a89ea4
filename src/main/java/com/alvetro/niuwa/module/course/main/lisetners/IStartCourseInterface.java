package com.alvetro.niuwa.module.course.main.lisetners;

/** The start and share buttons of a course page, handled by its host. */
public interface IStartCourseInterface {
    void onStartCourse();

    void onShareCourse();
}
