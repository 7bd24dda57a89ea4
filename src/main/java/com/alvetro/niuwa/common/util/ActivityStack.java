/*
 * Keeps a process-wide list of live activities in the order they were added, so other code can
 * check for the main screen, reach it, or finish every screen at once. A lazily created singleton
 * holds the list. addActivity and hasMainActivity first prune entries that are finishing, while
 * getMainActivity and finishAll read the list as it stands. Only getInstance takes a lock; the
 * list operations do not.
 */
package com.alvetro.niuwa.common.util;

import android.app.Activity;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.module.mainentrance.MainActivity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
    private static ActivityStack instance;
    private List<Activity> activities = new LinkedList<>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    // add Activity
    public void addActivity(Activity activity) {
        // Pruning before each add stops finishing screens from piling up, because nothing here
        // removes an activity when it finishes.
        removeFinished();
        activities.add(activity);
    }

    private void removeFinished() {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                // Removing through the iterator avoids the ConcurrentModificationException that a
                // direct list removal inside the loop would raise.
                it.remove();
            }
        }
    }

    public boolean hasMainActivity() {
        removeFinished();
        for (Activity activity : activities) {
            // Matches by simple class name, so a class called MainActivity in any package counts.
            if (MainActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    public MainActivity getMainActivity() {
        if (!CollectionUtils.isEmpty(activities)) {
            // Returns index 0, the earliest added entry still held, without pruning first; returns
            // null when the list is empty.
            return (MainActivity) activities.get(0);
        }
        return null;
    }

    // Exit
    public void finishAll() {
        try {
            for (Activity activity : activities) {
                activity.finish();
            }
            // clear runs only after every finish call has returned; an exception part way through
            // leaves the remaining activities unfinished and the list intact.
            activities.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
