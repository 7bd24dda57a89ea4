/*
 * Wraps a SuperLesson payload with an int result code.
 */
package com.alvetro.niuwa.logic.network.json;

public class SuperLessonTemplate {
    public int code;
    public SuperLesson data;
}
