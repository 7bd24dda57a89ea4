/*
 * Reports sub-lesson lifecycle events (view, exit, restart, continue and the exit mask) to
 * AmplitudeTracker. Ticket-based methods read the id, type and unit from the ticket and return
 * without logging when the ticket is null. The other methods take those values as arguments.
 * reportSubLessonExit and reportCourseLessonExit share the "Sub Lesson Exit" event name, filling
 * the same keys from different ticket types.
 */
package com.alvetro.niuwa.logic.analytics;

import android.text.TextUtils;

import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;

import java.util.HashMap;
import java.util.Map;

public class SubLessonReporter {

    public void reportSubLessonExit(McPcSubTaskTicket ticket, String value, String time, String quiz,
                                    String quizCount, String roleplay, String speak) {
        if (ticket == null) return;
        Map<String, Object> props = new HashMap<>();
        Lessons.SubsBean sub = ticket.getSub();
        if (sub != null) {
            // SUPER and SC tickets get the "sub0" suffix on the sub id; other types send it
            // unchanged.
            if (EventUtils.isSuperOrSc(ticket.type)) {
                props.put("ID", EventUtils.addSubSuffix(sub._id));
            } else {
                props.put("ID", sub._id);
            }
            // A missing sub leaves both ID and Type unset, unless value supplies a Type below.
            props.put("Type", sub.typ);
        }
        if (ticket.lesson != null) {
            props.put("Unit", EventUtils.orNA(ticket.lesson.unit));
        }

        // A non-empty value overrides the Type taken from sub.typ.
        if (!TextUtils.isEmpty(value)) {
            props.put("Type", value);
        }
        // Each empty or null timing or count string is reported as "NA".
        props.put("Time", TextUtils.isEmpty(time) ? "NA" : time);
        props.put("Section", TextUtils.isEmpty(quiz) ? "NA" : quiz);
        props.put("SectionCount", TextUtils.isEmpty(quizCount) ? "NA" : quizCount);
        props.put("Task", TextUtils.isEmpty(roleplay) ? "NA" : roleplay);
        props.put("TaskCount", TextUtils.isEmpty(speak) ? "NA" : speak);
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Exit", props);
    }

    public void reportCourseLessonExit(SubCourseTicket ticket,  String time, String section, String sectionEnd) {
        if (ticket == null) {
            return;
        }
        Map<String, Object> props = new HashMap<>();
        // The id and type come straight from the course ticket, with no sub suffix.
        props.put("ID", ticket.getTaskId());
        props.put("Type", ticket.getTaskType());
        props.put("Time", TextUtils.isEmpty(time) ? "NA" : time);
        props.put("Section", TextUtils.isEmpty(section) ? "NA" : section);
        props.put("SectionCount", TextUtils.isEmpty(sectionEnd) ? "NA" : sectionEnd);

        // Task is fixed at "NA" for course tickets.
        props.put("Task", "NA");
        //taskCount传NA
        props.put("TaskCount", "NA");

        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Exit", props);
    }

    public void reportSubLessonExitMask(String id, String unit, String duration, int progress,
                                        String type) {
        Map<String, Object> props = new HashMap<>();
        props.put("ID", EventUtils.addSubSuffix(id));
        props.put("Type", type);
        // Section carries duration as given, so a null duration drops the key; restart and
        // continue send "NA" instead.
        props.put("Section", duration);
        // progress is an int, so SectionCount is sent as a number rather than a string here.
        props.put("SectionCount", progress);
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Exit Mask", props);
    }

    public void reportSubLessonRestart(String id, String unite, String duration, int progress,
                                       String type) {
        Map<String, Object> props = new HashMap<>();
        props.put("ID", EventUtils.addSubSuffix(id));
        props.put("Type", type);
        props.put("Section", EventUtils.orNA(duration));
        props.put("SectionCount", progress);
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Restart", props);
    }

    public void reportSubLessonContinue(String id, String unite, String duration, int progress,
                                        String type) {
        Map<String, Object> props = new HashMap<>();
        props.put("ID", EventUtils.addSubSuffix(id));
        props.put("Type", type);
        props.put("Section", EventUtils.orNA(duration));
        props.put("SectionCount", progress);
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Continue", props);
    }

    public void reportSubLessonView(McPcSubTaskTicket ticket) {
        if (ticket == null) return;
        Lessons.SubsBean sub = ticket.getSub();
        // Without a sub nothing is logged, unlike the exit report, which still sends the other
        // fields.
        if (sub == null)    return;
        Map<String, Object> props = new HashMap<>();
        // Same SUPER/SC suffix rule as the exit report.
        props.put("ID", EventUtils.isSuperOrSc(ticket.type) ? EventUtils.addSubSuffix(sub._id) : sub._id);
        props.put("Type", sub.typ);
        if (ticket.lesson != null) {
            props.put("Unit", EventUtils.orNA(ticket.lesson.unit));
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson View Success", props);
    }
}
