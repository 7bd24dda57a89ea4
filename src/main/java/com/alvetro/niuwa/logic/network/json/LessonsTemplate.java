package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of GET /api/lessons (its data, one Lessons, joins when Lessons builds).
 */
public class LessonsTemplate {
    public int code;
}
