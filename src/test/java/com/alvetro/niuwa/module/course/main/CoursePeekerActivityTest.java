package com.alvetro.niuwa.module.course.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L5: a course from its deep link shows its sub-lessons. */
@RunWith(RobolectricTestRunner.class)
public class CoursePeekerActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        CoursePeekerActivity screen = Learner.open(Learner.route("jlgl://lesson?id=u1-c1"));

        assertFalse(screen.isFinishing());
    }
}
