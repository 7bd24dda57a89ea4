package com.alvetro.niuwa.module.story.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alvetro.niuwa.module.story.data.internal.StoryInfo;

public class GetReaderHelper {

    /**
     * Opens the app's start screen, with no story.
     */
    public static void getOrOpenReader(Activity activity) {
        getOrOpenReader(activity, null);
    }

    /**
     * Opens the reader app if it is installed; does nothing otherwise.
     * @param activity the current activity.
     * @param story the story to open in the reader app, or null to just open the app.
     */
    public static void getOrOpenReader(Activity activity, StoryInfo story) {
        // When the package is absent, nothing happens and the caller is not told.
        if (isJLGLInstalled(activity)) {
            // Open it from the parameters we were given.
            String url = "farfaria://";
            if (story != null) url += "openStory?id=" + story.get_id();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static boolean isJLGLInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the package exists matters; NameNotFoundException is the only "not
            // installed" signal.
            pm.getPackageInfo("com.alvetro.niuwa", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
