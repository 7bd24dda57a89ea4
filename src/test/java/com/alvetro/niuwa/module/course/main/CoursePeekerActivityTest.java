package com.alvetro.niuwa.module.course.main;

import static org.junit.Assert.assertEquals;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A course from its deep link shows its title and its sub-lesson cards; a card starts its player. */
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

        assertEquals("Greetings", OnScreen.text(screen.findViewById(R.id.course_title)));

        // the course's first sub-lesson card starts its player
        OnScreen.tap(Learner.find(screen.getWindow().getDecorView(), R.id.course_container, null));
        Learner.settle();
        assertEquals(VideoActivity.class.getName(), Learner.started().getComponent().getClassName());
    }
}
