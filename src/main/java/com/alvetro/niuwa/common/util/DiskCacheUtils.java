/*
 * Resolves a per-app cache folder and creates it if needed. The folder goes under external storage
 * when that is mounted, and under the app's internal cache directory otherwise. getGameDir applies
 * this to the "game" folder using the application context. getExternalStorageState wraps the
 * platform call so that a thrown exception becomes an empty state, which sends the lookup to the
 * internal branch.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.os.Environment;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;

import java.io.File;

public class DiskCacheUtils {

    private static final String TAG = "JniHandle";

    public static final String DIR_GAME = "game";

    public static String getGameDir() {
        return getDiskCacheDir(MyApplication.getContext(), DIR_GAME).getPath();
    }

    /***
     * 获取sdcard路径可能会抛出一些异常，内部处理下，采用缓存与沙箱结合模式
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // A null context yields null, so getGameDir relies on MyApplication.getContext() already
        // being set.
        if (context == null) {
            return null;
        }
        final File cacheDir;
        // outer_cache is read only for the log line; the branch below re-reads the external
        // directory itself.
        File outer_cache = Environment.getExternalStorageDirectory();
        File inner_cache = context.getCacheDir();

        JlglLog.logVerbose(TAG, "getDiskCacheDir, outer_cache = %s, inner_cache = %s", outer_cache, inner_cache);
        JlglLog.logVerbose(TAG, " Environment.isExternalStorageRemovable() = %b", Environment.isExternalStorageRemovable());

        String cachePath;
        // The result is <root>/<package name>/<uniqueName>. For example, package com.alvetro.niuwa
        // and uniqueName "game" on mounted storage give <external root>/com.alvetro.niuwa/game.
        if (Environment.MEDIA_MOUNTED.equals(getExternalStorageState())) {
            cachePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + context.getPackageName();
            JlglLog.logVerbose(TAG, " if cachePath = %s", cachePath);
        } else {
            cachePath = inner_cache.getPath() + File.separator + context.getPackageName();
            JlglLog.logVerbose(TAG, " else cachePath = %s", cachePath);
        }

        JlglLog.logInfo(TAG, "cachePath=%s, uniqueName = %s", cachePath, uniqueName);
        cacheDir = new File(cachePath + File.separator + uniqueName);
        // checkAndCreateFile with isDirectory true also makes any missing parents; its result is
        // not checked, so the returned File may still not exist on disk.
        if (!FileUtils.exists(cacheDir.getAbsolutePath())) {
            FileUtils.checkAndCreateFile(cacheDir.getAbsolutePath(), true);
        }

        return cacheDir;
    }

    public static String getExternalStorageState() {
        // Starting from "" means a failed query never equals MEDIA_MOUNTED.
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return state;
    }
}
