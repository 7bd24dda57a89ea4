package com.alvetro.niuwa.module.mcphonics.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The learning report from its deep link. */
@RunWith(RobolectricTestRunner.class)
public class MCPhonicsReportDetailActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        MCPhonicsReportDetailActivity screen = Learner.open(Learner.route("JLGL://report?typ=MC&lv=L1MC"));

        assertFalse(screen.isFinishing());
    }
}
