/*
 * Turns every broadcast it receives into a sendCourseReportSuccess call on the listener given at
 * construction, ignoring the intent's contents; ACTION_SEND_COURSE_REPORT is the action to
 * register it for.
 */
package com.alvetro.niuwa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SendCourseReportReceiver extends BroadcastReceiver {
    public final static String ACTION_SEND_COURSE_REPORT = "com.alvetro.niuwa.service" + SendCourseReportReceiver.class.getName();
    private CourseReportListener courseReportListener;

    public SendCourseReportReceiver(CourseReportListener courseReportListener) {
        this.courseReportListener = courseReportListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, each broadcast does nothing.
        if (courseReportListener != null) {
            courseReportListener.sendCourseReportSuccess();
        }
    }
    public interface CourseReportListener {
        void sendCourseReportSuccess();
    }
}
