package com.alvetro.niuwa.common;

/**
 * What a host activity offers the course fragments it shows.
 */
public interface FragmentCommunicator {

    void onFragmentDetached(String tag);

    void needRefreshData();

    boolean isInteractCourseFragmentVisible();

    boolean hasStop();
}
