package com.alvetro.niuwa.common.util.xutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ClickManagerTest {

    @Test
    public void aRepeatWithinTheIntervalIsDroppedWithoutRestartingIt() {
        ClickManager manager = new ClickManager();
        assertFalse(manager.isFastClick(1000));
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertTrue(manager.isFastClick(1000));
        // 1100 ms after the accepted tap, 500 ms after the dropped one
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertFalse(manager.isFastClick(1000));
    }
}
