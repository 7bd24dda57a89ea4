package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of GET /api/lessons: one lesson with its sub-tasks.
 */
public class LessonsTemplate {
    public int code;
    public Lessons data;
}
