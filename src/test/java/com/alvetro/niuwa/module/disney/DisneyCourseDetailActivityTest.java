package com.alvetro.niuwa.module.disney;

import static org.junit.Assert.assertFalse;

import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L8: an album lesson from its deep link. */
@RunWith(RobolectricTestRunner.class)
public class DisneyCourseDetailActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        DisneyCourseDetailActivity screen = Learner.open(Learner.route("jlgl://lesson-c?albumid=a1&lessonid=l1"));

        assertFalse(screen.isFinishing());
    }
}
