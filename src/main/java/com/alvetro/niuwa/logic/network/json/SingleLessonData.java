package com.alvetro.niuwa.logic.network.json;

/** A single (quality) lesson opened by its id: a lesson with its sub-lessons and their states. */
public class SingleLessonData extends Lessons {
}
