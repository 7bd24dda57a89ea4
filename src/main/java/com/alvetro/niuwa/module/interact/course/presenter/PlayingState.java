package com.alvetro.niuwa.module.interact.course.presenter;

/**
 * Where the lesson player is within a widget: its opening video, the video the child interacts
 * with, the result video, the transition to the next widget, or the ending.
 */
public enum PlayingState {
    OPENING, VIDEO_INTERACT, INTERACT_RESULT, TRANSITION, ENDING
}
