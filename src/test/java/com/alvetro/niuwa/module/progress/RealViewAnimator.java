package com.alvetro.niuwa.module.progress;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test shadow that lets ViewAnimator (the calendar's ViewFlipper) run its own code: Robolectric's
 * default shadow does not wrap the shown child's index, so the month grid that ProgressActivity
 * adds at index 0 of its empty flipper is left hidden, which a device never does.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
