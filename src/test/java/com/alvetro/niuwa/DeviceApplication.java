package com.alvetro.niuwa;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * MyApplication as the tests and the start command run it ({@code robolectric.properties} names it).
 * A device starts each screen in the orientation its manifest entry asks for; Robolectric does not,
 * so here each screen's requested orientation is set from its manifest entry before it is created.
 * A device also has an Android id, which Robolectric leaves unset; this one is given it.
 */
public class DeviceApplication extends MyApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "4e1f5a7c9b2d6e30");
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                try {
                    int asked = getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation;
                    if (asked != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                        activity.setRequestedOrientation(asked);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // not in the manifest: it asks for nothing
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
