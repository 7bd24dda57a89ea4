/*
 * Pops the top entry of a fragment's back stack at once and does nothing when the stack is empty.
 * Any exception from the pop is reported to CrashReporter instead of being thrown.
 */
package com.alvetro.niuwa.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtils {
    public static void popBackStack(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStackImmediate();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }
}
