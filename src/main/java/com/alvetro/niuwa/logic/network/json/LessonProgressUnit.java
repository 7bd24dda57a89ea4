/*
 * Holds one progress entry: an id, an integer score and an audio string.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * <p>
 * LessonProgress
 */
public class LessonProgressUnit {

    public String _id;
    public int score;
    public String audio;
}
