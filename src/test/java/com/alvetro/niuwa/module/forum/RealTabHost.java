package com.alvetro.niuwa.module.forum;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test shadow that lets TabHost run its own code: Robolectric's default shadow adds tab indicators
 * to the host instead of its TabWidget, where MainActivity and DiscoveryFragment look for them.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabSpec keep its own indicator, which TabHost's own addTab reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
