package com.alvetro.niuwa.module.speak.model;

/**
 * A scored answer: the text read, its total score, and whether the scorer rejected the
 * recording.
 */
public class Result {
    public String content;
    public float total_score;
    public boolean is_rejected;
}
