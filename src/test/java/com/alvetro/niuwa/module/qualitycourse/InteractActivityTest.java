package com.alvetro.niuwa.module.qualitycourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The courses of one category from its deep link. */
@RunWith(RobolectricTestRunner.class)
public class InteractActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        InteractActivity screen = Learner.open(Learner.route("jlgl://lesson?type=song"));

        assertFalse(screen.isFinishing());
    }
}
