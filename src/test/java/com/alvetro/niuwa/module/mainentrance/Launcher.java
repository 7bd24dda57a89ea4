package com.alvetro.niuwa.module.mainentrance;

import android.content.Intent;

import com.alvetro.niuwa.module.Learner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Test helper: the app started as the host does. */
public final class Launcher {

    private Launcher() {
    }

    /** Starts the launcher activity with the launcher intent, letting the stand-in's answers arrive. */
    public static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Frames come at the clock's pace, as on a device, so the screens' endless animations end no idle.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Learner.settle();
        return main;
    }
}
