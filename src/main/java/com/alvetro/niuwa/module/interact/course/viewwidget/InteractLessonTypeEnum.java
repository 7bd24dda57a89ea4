/*
 * Lesson types, each paired with a fixed integer code held in code.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget;

public enum InteractLessonTypeEnum {
    NORMAL(0),

    MC_PHONICS(1),

    BOOK(2),
    ;

    public int code;

    InteractLessonTypeEnum(int code) {
        this.code = code;
    }
}
