/*
 * Reads the launch intent once in onCreate: the SubCourseTicket parcel and the from-course flag.
 * It also tracks whether the screen is paused through onResume and onPause. Subclasses read the
 * story's resource, course and task ids from the ticket, and openStory relaunches StoryActivity
 * with a new ticket and closes this screen.
 */
package com.alvetro.niuwa.module.story;

import android.content.Intent;
import android.os.Bundle;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.story.data.Analytics;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;

/**
 * Base of the story reader: the story it was opened for (a SubCourseTicket in
 * "PARAM_COURSE_TICKET"), whether it came from a course ("PARAM_STORY_FROM_COURSE") and whether
 * it is paused.
 */
public abstract class StoryBaseActivity extends BaseActivity {

    public static final String PARAM_COURSE_TICKET = "PARAM_COURSE_TICKET";
    public static final String PARAM_STORY_FROM_COURSE = "PARAM_STORY_FROM_COURSE";

    private SubCourseTicket mTicket;
    private boolean mFromCourse;
    private boolean mPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTicket = getIntent().getParcelableExtra(PARAM_COURSE_TICKET);
        // Without a ticket an empty one is used, so the id getters read an unset SubCourseTicket
        // instead of dereferencing null.
        if (mTicket == null) {
            mTicket = new SubCourseTicket();
        }
        mFromCourse = getIntent().getBooleanExtra(PARAM_STORY_FROM_COURSE, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isPaused is true from here until the next onResume, and false before the first pause.
        mPaused = true;
    }

    public MyApplication getMyApplication() {
        return (MyApplication) getApplication();
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isFromPractice() {
        // Returns the PARAM_STORY_FROM_COURSE flag read in onCreate.
        return mFromCourse;
    }

    public String getResourceId() {
        return mTicket.getResourceId();
    }

    public String getCourseid() {
        return mTicket.getCourseId();
    }

    public String getSubtaskid() {
        return mTicket.getTaskId();
    }

    /**
     * Opens another story (a recommendation at the end of this one) in place of this one.
     */
    public void openStory(StoryInfo book, Analytics.StorySelectLocation location, Bundle extras) {
        // The new ticket carries only the resource id, so the course and task ids of this story
        // are not passed on, and the new story is launched as not from a course.
        SubCourseTicket ticket = new SubCourseTicket();
        ticket.setResourceId(book.get_id());
        Intent intent = new Intent(this, StoryActivity.class);
        intent.putExtra(PARAM_COURSE_TICKET, ticket);
        intent.putExtra(PARAM_STORY_FROM_COURSE, false);
        if (extras != null) {
            // Extras are added after the two parameters, so an extra with the same key replaces
            // them.
            intent.putExtras(extras);
        }
        startActivity(intent);
        // This reader finishes, so leaving the new story goes back to the screen beneath it and
        // not to the story just read.
        finish();
    }
}
