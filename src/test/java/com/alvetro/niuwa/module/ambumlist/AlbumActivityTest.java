package com.alvetro.niuwa.module.ambumlist;

import static org.junit.Assert.assertFalse;

import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L8: the album list from its deep link. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        AlbumActivity screen = Learner.open(Learner.route("jlgl://album-list-c?source=home"));

        assertFalse(screen.isFinishing());
    }
}
