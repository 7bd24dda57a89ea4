package com.alvetro.niuwa.module.qualitycourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The courses of one category from its deep link, under the category's name; back closes it. */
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
        assertEquals("Songs", OnScreen.text(screen.findViewById(R.id.top_bar_title)));
        assertTrue(Learner.shows(screen.getWindow().getDecorView(), "Greetings"));

        OnScreen.tap(screen.findViewById(R.id.btn_back));
        assertTrue(screen.isFinishing());
    }
}
