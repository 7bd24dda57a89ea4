package com.alvetro.niuwa.module.report;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alvetro.niuwa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The level standard page opens as the achievement page starts it, and its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class StandardActivityTest {

    @Test
    public void opensAndBackCloses() {
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), StandardActivity.class);
        ActivityController<StandardActivity> controller = Robolectric.buildActivity(StandardActivity.class, intent).setup();
        StandardActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.remark_standard).isShown());

        activity.findViewById(R.id.back).performClick();

        assertTrue(activity.isFinishing());
    }
}
