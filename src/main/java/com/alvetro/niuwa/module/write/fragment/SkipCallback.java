package com.alvetro.niuwa.module.write.fragment;

/**
 * The screen behind the skip dialog: skip this lesson, or go on with it.
 */
public interface SkipCallback {
    void doSkipCourse();

    void proceedCourse();
}
