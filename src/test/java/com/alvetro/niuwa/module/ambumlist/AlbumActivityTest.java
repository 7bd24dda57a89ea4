package com.alvetro.niuwa.module.ambumlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The album list from its deep link, with the seed's albums. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheListOfAlbums() {
        AlbumActivity screen = Learner.open(Learner.route("jlgl://album-list-c?source=home"));
        Learner.layout(screen);

        assertFalse(screen.isFinishing());
        assertTrue(Learner.shows(screen.getWindow().getDecorView(), "Niuniu's Friends"));
        // none of the album's lessons is owned before its item is bought
        assertTrue(Learner.shows(screen.getWindow().getDecorView(), "已拥有 0/2"));
    }
}
