package com.alvetro.niuwa.module.course.main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A course from its deep link loads and shows its title. */
@RunWith(RobolectricTestRunner.class)
public class CoursePeekerActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkLoadsTheCourse() {
        CoursePeekerActivity screen = Learner.open(Learner.route("jlgl://lesson?id=u1-c1"));
        Learner.settle();

        assertEquals("Greetings", ((TextView) screen.findViewById(R.id.course_title)).getText().toString());
    }
}
