package com.alvetro.niuwa.module.course.category.listener;

/** A tap on a channel of the course category picker. */
public interface OnCourseChannelClickListener {
    void onChannelClicked(String channelId, String title);
}
