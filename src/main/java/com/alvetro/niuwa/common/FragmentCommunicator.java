package com.alvetro.niuwa.common;

/**
 * What a host activity offers the course fragments it shows.
 */
public interface FragmentCommunicator {

    void onFragmentDetached(String tag);

    void needRefreshData();

    /** Whether an interactive course page is on top; hosts without one say no. */
    default boolean isInteractCourseFragmentVisible() {
        return false;
    }

    /** Whether the host has stopped (left the screen); hosts that never stop say no. */
    default boolean hasStop() {
        return false;
    }
}
