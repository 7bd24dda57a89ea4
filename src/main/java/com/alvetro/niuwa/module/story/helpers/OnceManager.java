package com.alvetro.niuwa.module.story.helpers;

import android.content.SharedPreferences;
import android.os.Looper;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores each completed action as a SharedPreferences entry named KEY_PREFIX plus the hashed key.
 * Only the entry's presence is checked.
 */
public class OnceManager {
    /**
     * When true, the main-thread checks below are skipped.
     */
    public static boolean TESTING = false;

    private final MyApplication mApplication;
    private final SharedPreferences mStore;

    public OnceManager(MyApplication application) {
        mApplication = application;
        mStore = SessionManager.getStore(mApplication);
    }

    private static final String KEY_PREFIX = "RO.";

    /**
     * The prefix lets resetOnces and countOnces find these entries among the rest of the session
     * store. Any other entry starting with "RO." is counted and removed too.
     */
    private static String makeKey(String suffix) {
        return KEY_PREFIX + StringHashingHelper.sha1Hash(suffix);
    }

    public void resetOnces() {
        // Keys are collected first, then removed through one editor. commit is synchronous, so
        // every entry is gone when this returns.
        final List<String> keys = new ArrayList<>();
        for (String key : mStore.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                keys.add(key);
            }
        }
        final SharedPreferences.Editor editor = mStore.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public int countOnces() {
        int count = 0;
        for (String key : mStore.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Internal implementation of runOnce and runOnceOnFirstLaunchOnly.
     * @param key the unique key of this action
     * @param firstLaunchOnly currently has no effect.
     */
    private boolean returnTrueOnce(final String key, final boolean firstLaunchOnly) {
        // The contains-then-put below is not atomic. Keeping every caller on the main thread stops
        // two calls from both getting true.
        if (Looper.myLooper() != Looper.getMainLooper() && !TESTING) {
            throw new RuntimeException("runOnce should only be called on the main thread.");
        }

        final String storeKey = makeKey(key);
        if (mStore.contains(storeKey)) {
            return false;
        } else {
            // apply updates the in-memory preferences at once, so the very next call sees the
            // entry even before the disk write finishes.
            mStore.edit().putBoolean(storeKey, true).apply();
            return true;
        }
    }

    /**
     * Use this boolean to run the given action once for the lifetime of the stored preferences.
     * @param key the unique key for the action to run
     * @return true for the first call with this key, false for all later ones.
     */
    public boolean returnTrueOnce(final String key) {
        return returnTrueOnce(key, false);
    }

    /**
     * Same as {@link #returnTrueOnce(String)}; the first-launch restriction is not applied.
     * @param key the unique key for the action to run
     * @return true for the first call with this key, false for all later ones.
     */
    public boolean returnTrueOnceOnFirstLaunchOnly(final String key) {
        return returnTrueOnce(key, true);
    }

    /**
     * Call this method to check the action without marking it as done.
     * @return true if an action should be taken, false if it has already been done.
     */
    public boolean peekOnce(final String key) {
        if (Looper.myLooper() != Looper.getMainLooper() && !TESTING) {
            throw new RuntimeException("peekOnce should only be called on the main thread.");
        }

        final String storeKey = makeKey(key);
        // Reads only; the action stays pending.
        return !mStore.contains(storeKey);
    }

    /**
     * Only run the given action once for the lifetime of the stored preferences.
     * @param key the unique key for the action to run this action
     * @param action the action to run the first time it is encountered
     */
    public void runOnce(final String key, final Runnable action) {
        // The key is marked before the action runs. If the action throws, it will not run again.
        final boolean run = returnTrueOnce(key);
        if (run) action.run();
    }

    /**
     * Run the action once; the first-launch restriction is not applied.
     *
     * @param key the unique key for the action to run
     * @param action the action to run the first time it is encountered
     */
    public void runOnceOnFirstLaunchOnly(final String key, final Runnable action) {
        final boolean run = returnTrueOnce(key, true);
        if (run) action.run();
    }
}
