/*
 * Resolves and creates the app's storage folders and reports disk space. Most named folders are
 * built by getDirectory as subfolders of a "storage" folder inside the app's files dir, each
 * created through FileUtils when missing. The package and media folders sit on external storage
 * and exist only while it is mounted, as reported by getExternalState. Space queries go through
 * StatFs or File, with a block-based fallback below the API levels that offer byte methods. The
 * rest deletes folder trees, launches an APK install, and clears folders on background threads;
 * the context-taking getters return null for a null context.
 */
package com.alvetro.niuwa.common.util.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.AppUtil;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.FileUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

public class StorageDirs {

    private static final String TAG = "a";
    /**
     * Folder names appended to the storage root by getDirectory; QR_CODE_DIR and SHARE_DIR go
     * under the external media folder instead.
     */
    public static final String APK_DIR = "apk";
    public static final String FLASH_CARD_DIR = "flash_card";
    public static final String LRC_DIR = "lrc";
    public static final String IMG_DIR = "img";
    public static final String HTTP_DIR = "http";
    public static final String AUDIO_DIR = "audio";
    public static final String VIDEO_DIR = "video";
    public static final String PHOTO_DIR = "photo";
    public static final String REC_DIR = "rec";
    public static final String CAM_DIR = "cam";
    public static final String MSC_DIR = "msc";
    public static final String INTERACT_DIR = "interact";
    public static final String GAME_DIR = "game";
    public static final String QRCODE_URL_DIR = "qrcode_url";
    public static final String QR_CODE_DIR = "qr_code";
    public static final String SKIN_DIR = "skin";

    public static final String LOG_DIR = "log";
    public static final String SHARE_DIR = "share";

    /**
     * View the storage state for external storage and determine if it is available.
     * 
     * @return true if it is mounted or not removable.
     */
    public static boolean isStorageAvailable() {
        // Also true when storage is not mounted but is not removable; when the state query fails,
        // the result depends on isRemovable alone.
        return Environment.MEDIA_MOUNTED.equals(getExternalState()) || !isRemovable();
    }

    public static boolean isRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getTotalBytes(final StatFs stats) {
        long totalBytes;
        // Below API 18 the byte total comes from blocks; both factors are cast to long first,
        // since e.g. 2,000,000 blocks of 4096 bytes is about 8.2e9, past the int range.
        if (AppUtil.isApiLevelAtLeast18()) {
            totalBytes = stats.getTotalBytes();
        } else {
            totalBytes = (long) stats.getBlockCount() * (long) stats.getBlockSize();
        }
        return totalBytes;
    }

    /**
     * Determine if there is enough space on the file system of the app's files directory.
     * 
     * @param sizeBytes The space we want.
     * @return true if we have enough space, false otherwise.
     */
    public static boolean hasEnoughSpace(long sizeBytes) {
        final File root = MyApplication.getContext().getFilesDir();
        final StatFs stat = new StatFs(root.getAbsolutePath());
        long startSize = getAvailableBytes(stat);
        // Strictly greater, so exactly the requested number of free bytes counts as not enough.
        return startSize > sizeBytes;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableBytes(final StatFs stats) {
        long availableBytes;
        // Same API split as getTotalBytes, counting only blocks available to the app.
        if (AppUtil.isApiLevelAtLeast18()) {
            availableBytes = stats.getAvailableBytes();
        } else {
            availableBytes = (long) stats.getAvailableBlocks() * (long) stats.getBlockSize();
        }
        return availableBytes;
    }

    /**
     * Returns the path of the directory external storage on SD Card. You may still need to check it in the runtime, as
     * the storage may be out of space.
     * 
     * @return the name of the external storage. e.g. /mnt/sdcard/.
     */
    public static final String getExternalDir() {
        String externalDirName = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The storage root is created through FileUtils when the path is absent, so callers always
        // get a path that has been checked.
        if (!FileUtils.exists(externalDirName)) {
            FileUtils.checkAndCreateFile(externalDirName, true);
        }
        return externalDirName;
    }

    /**
     * Returns the path of the http directory inside the app's files storage directory.
     */
    public static final String getHttpDir() {
        // Uses the application context, giving <filesDir>/storage/http.
        File externalDirName = getDirectory(MyApplication.getContext(), HTTP_DIR);
        return externalDirName.getAbsolutePath();
    }

    /**
     * Returns the img directory
     */
    public static final File getImgDir(Context context) {
        return getDirectory(context, IMG_DIR);
    }

    public static File getLrcDir(Context context) {
        return getDirectory(context, LRC_DIR);
    }

    public static File getVideoDir(Context context) {
        return getDirectory(context, VIDEO_DIR);
    }

    public static File getFlashCardDir(Context context) {
        return getDirectory(context, FLASH_CARD_DIR);
    }

    public static File getApkDir(Context context) {
        return getDirectory(context, APK_DIR);
    }

    public static File getAudioDir(Context context) {
        return getDirectory(context, AUDIO_DIR);
    }

    public static File getPhotoDir(Context context) {
        return getDirectory(context, PHOTO_DIR);
    }

    public static File getRecDir(Context context) {
        return getDirectory(context, REC_DIR);
    }
    public static File getCamDir(Context context) {
        return getDirectory(context, CAM_DIR);
    }

    public static File getInteractDir(Context context) {
        return getDirectory(context, INTERACT_DIR);
    }
    
    public static File getSkinDir(Context context) {
        return getDirectory(context, SKIN_DIR);
    }

    public static File getGameDir(Context context) {
        return getDirectory(context,GAME_DIR);
    }
    public static File getQrcodeUrlDir(Context context) { return getDirectory(context,QRCODE_URL_DIR);}

    public static File getLogDir(Context context) { return getDirectory(context,LOG_DIR);};

    public static File getMscDir(Context context) { return getDirectory(context,MSC_DIR);};
    /**
     * Returns a sub directory of {@link #getFilesStorageDir(Context)}, creating it if needed.
     * 
     * @param context the context.
     * @param name name of the directory.
     * @return the directory, or null if the context is null.
     */
    public static File getDirectory(Context context, String name) {
        if(context == null){
            return null;
        }
        // The result is <filesDir>/storage/<name>; getFilesStorageDir makes sure the parent exists
        // first.
        File filesStroageDir = getFilesStorageDir(context);
        String directoryName = filesStroageDir.getAbsolutePath() + File.separator + name;
        File dir = new File(directoryName);
        if (!FileUtils.exists(dir.getAbsolutePath())) {
            FileUtils.checkAndCreateFile(dir.getAbsolutePath(), true);
        }
        return dir;
    }


    public static File getFilesStorageDir(Context context) {
        if(context == null){
            return null;
        }
        // Every folder from getDirectory lives under this one, so deleting it clears them all.
        String  directoryName = context.getFilesDir().getAbsolutePath() + File.separator + "storage";
        File dir = new File(directoryName);

        if(!FileUtils.exists(dir.getAbsolutePath())) {
            FileUtils.checkAndCreateFile(dir.getAbsolutePath(), true);
        }
        return dir;
    }


    public static File getExternalPackageDir(Context context) {
        String directoryName = null;
        if(context == null){
            return null;
        }
        // Only a mounted state yields a path, <external root>/<package name>; any other state
        // returns null instead of falling back to internal storage.
        if (Environment.MEDIA_MOUNTED
                .equals(getExternalState())) {
            directoryName = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName();

        }
        if (directoryName == null) {
            return null;
        }

        File dir = new File(directoryName);
        if (!FileUtils.exists(dir.getAbsolutePath())) {
            FileUtils.checkAndCreateFile(dir.getAbsolutePath(), true);
        }
        return dir;
    }

    public static File getQrCodeDir(final Context context) {
        return getMediaDir(context, QR_CODE_DIR);
    }

    public static File getShareDir(final Context context) {
        return getMediaDir(context, SHARE_DIR);
    }

    private static File getMediaDir(final Context context, final String name) {
        if (context == null) {
            return null;
        }
        String directoryName = null;
        if (Environment.MEDIA_MOUNTED
                .equals(getExternalState())) {
            // Media folders sit in a sibling folder named after the package plus ".media", e.g.
            // <external root>/com.example.media/share for the share folder.
            directoryName = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName() + ".media";
        }
        if (directoryName == null) {
            return null;
        }
        File dir = new File(directoryName + File.separator + name);
        if (!FileUtils.exists(dir.getAbsolutePath())) {
            FileUtils.checkAndCreateFile(dir.getAbsolutePath(), true);
        }
        return dir;
    }

    public static long getAvailableInternalBytes() {
        long result;
        String path = MyApplication.getContext().getFilesDir().getAbsolutePath();
        try {
            StatFs stat = new StatFs(path);
            // Uses the block counts at every API level, multiplied as long; any RuntimeException
            // from StatFs, such as a bad path, yields 0.
            result = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (RuntimeException re) {
            result = 0;
        }
        return result;
    }

    public static void installApk(Context context, String name){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The cache dir's path never ends with a separator, so one is put before the file name.
        String cacheDir = DeviceUtil.getDiskCacheDir(context) + File.separator + FileUtils.getFileName(name);
        // A content URI of the app's file provider from API 24 on, as AppUtils.installApk hands it.
        intent.setDataAndType(AndPermission.getFileUri(context, new File(cacheDir)), "application/vnd.android.package-archive");
        // Grants the app that handles the intent read access to the URI, which it needs to open
        // the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * 删除单个文件目录或文件，文件目录递归删除。
     *
     */
    public static boolean deleteRecursively(File f) {
        // Starts true and is ANDed with every child's and each node's own delete result, so one
        // failure anywhere gives false while the remaining entries are still tried.
        boolean deleted = true;

        if (f.exists()) {
            if (f.isDirectory()) {

                // A null listing, returned on an I/O error, is treated as an empty folder.
                File[] files = f.listFiles();

                for (File child : files == null ? new File[0] : files) {

                    deleted &= deleteRecursively(child);
                }

                // The folder is deleted only after its children, since a folder with entries in it
                // can't be removed.
                deleted &= f.delete();
            }

            // A directory never passes this test, whether or not it was just deleted, so each
            // entry is deleted at most once.
            if (f.isFile()) {

                deleted &= f.delete();
            }
        } else {
            JlglLog.logError(TAG, "File does not exist.");
            // A path that does not exist counts as a failure rather than as already deleted.
            return false;
        }

        if (!deleted) {
            JlglLog.logError(TAG, "Delete failed;");
        }

        return deleted;
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long getUsableSpace(final File path) {
        // From API 9 File reports usable bytes directly; older levels fall back to StatFs blocks.
        if (AppUtil.isApiLevelAtLeast9()) {
            return path.getUsableSpace();
        }
        final StatFs stats = new StatFs(path.getPath());
        return (long) stats.getBlockSize() * stats.getAvailableBlocks();
    }

    public static void clearFilesDirAsync() {
        // An empty name yields <filesDir>/storage/ with a trailing separator, which File
        // normalizes away, so the whole storage folder is the target; it is resolved, and created
        // if missing, on the calling thread.
        final File dir = getDirectory(MyApplication.getContext(), "");
        // Deletion runs on a new thread and this method returns at once, without waiting or
        // reporting the outcome.
        new Thread() {

            @Override
            public void run() {
                FileUtils.deleteDirectory(dir);
            }
        }.start();
    }
    public static void clearRecDirAsync() {
        // Same pattern for the rec folder only.
        final File dir = getRecDir(MyApplication.getContext());
        new Thread() {

            @Override
            public void run() {
                FileUtils.deleteDirectory(dir);
            }
        }.start();
    }

    public static String getExternalState(){
        String result = "";
        try {
            // If the query throws, the exception is reported and the default is returned, which
            // the MEDIA_MOUNTED checks in this class never match, so storage is then treated as
            // unmounted.
            result = Environment.getExternalStorageState();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }
}
