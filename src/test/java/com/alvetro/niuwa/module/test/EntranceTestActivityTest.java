package com.alvetro.niuwa.module.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The entrance test from its deep link. */
@RunWith(RobolectricTestRunner.class)
public class EntranceTestActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        EntranceTestActivity screen = Learner.open(Learner.route("jlgl://entrance-test"));

        assertFalse(screen.isFinishing());
    }
}
