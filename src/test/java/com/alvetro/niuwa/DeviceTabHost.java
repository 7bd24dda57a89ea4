package com.alvetro.niuwa;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties), not app code: Robolectric's own TabHost and TabSpec
 * shadows keep the tabs in a list and never put their indicators in the TabWidget. These shadows
 * replace them with none of their own methods, so Android's TabHost runs as it does on a device.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
