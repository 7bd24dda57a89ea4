/*
 * Process-wide singleton that holds the current Activity through a WeakReference, so holding it
 * does not keep the Activity alive; getActivity returns null before any setActivity call or after
 * the Activity is collected.
 */
package com.alvetro.niuwa.logic.screenshot;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CurrentActivityHolder {

    private WeakReference<Activity> activityRef;

    private static CurrentActivityHolder INSTANCE = new CurrentActivityHolder();

    private CurrentActivityHolder() {

    }

    public static CurrentActivityHolder getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

}
