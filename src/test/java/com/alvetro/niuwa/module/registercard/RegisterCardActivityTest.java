package com.alvetro.niuwa.module.registercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L11: the check-in calendar from its deep link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCardActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        RegisterCardActivity screen = Learner.open(Learner.route("jlgl://attendance"));

        assertFalse(screen.isFinishing());
    }
}
