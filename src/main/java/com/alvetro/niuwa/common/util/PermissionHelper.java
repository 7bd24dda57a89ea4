/*
 * Checks runtime permissions: checkAndNotify reports the result of the audio-recording check
 * through a callback, and hasPermissions tests a list of permission strings directly.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alvetro.niuwa.MyApplication;

public class PermissionHelper {
    public static final String TAG = "ab";
    private Context context;

    protected static final int REQUEST_CODE = 123;


    public PermissionHelper(Context context) {
        this.context = context;
    }

    public PermissionHelper() {
    }

    public PermissionCallback callback;

    /**
     * 权限检测，使用回调回传信息
     */
    public void checkAndNotify(PermissionCallback callback) {
        // The callback is stored in a public field, then exactly one of onGranted or onDenied is
        // called before this method returns.
        this.callback = callback;

        // -1 and 0 are the values of PERMISSION_DENIED and PERMISSION_GRANTED, so only a passing
        // audio check reaches onGranted. The check uses MyApplication, not the constructor's context.
        int permission = -1;
        if (AudioPermissionChecker.canRecordAudio(MyApplication.getInstance())) {
            permission = 0;
        }
        if (permission == PackageManager.PERMISSION_GRANTED) {
            //有权限
            this.callback.onGranted();
        } else {
            this.callback.onDenied();
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Before Android 6.0 (API 23) permissions are granted at install time, so every permission
        // counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Every permission must be granted: the first missing one returns false, and an empty list
        // returns true.
        for (String perm : permissions) {
            boolean hasPerm = (android.support.v4.content.ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }

        return true;
    }

    /**
     * Receives the result of checkAndNotify on the calling thread.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
