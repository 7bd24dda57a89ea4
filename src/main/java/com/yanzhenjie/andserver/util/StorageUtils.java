/*
 * Locates and creates per-app cache folders, reports free and total space through StatFs, and
 * deletes files recursively. Most getters go through getDiskCacheDir, which uses external storage
 * when getExternalStorageState reports mounted and otherwise the app's internal cache directory,
 * then appends the package name and a subfolder name and asks FileUtils to create the folder if it
 * is absent. Space queries use the byte-based StatFs methods when AppUtil.hasJellyBeanMr2() is
 * true and multiply block counts otherwise. The class keeps no state, so each call reads the
 * environment again.
 */
package com.yanzhenjie.andserver.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.AppUtil;
import com.alvetro.niuwa.common.util.FileUtils;

import java.io.File;

public class StorageUtils {

    private static final String TAG = "StorageUtils";

    /**
     * 子文件夹的名字
     */
    public static final String MSC = "msc";
    /**
     * These names become the last path segment in getDiskCacheDir; MSC is used by
     * getSpeakRecordDir, which places it without the package segment.
     */
    public static final String VIDEO_CACHE = "video";
    public static final String HTTP_CACHE = "http";
    public static final String IMG_CACHE = "img";
    public static final String LRC_CACHE = "lrc";
    public static final String FLASH_CARD_CACHE = "flash_card";
    public static final String APK_CACHE = "apk";
    public static final String AUDIO_CACHE = "audio";
    public static final String PHOTO_CACHE = "photo";
    public static final String RECORD_CACHE = "rec";
    public static final String CAMERA_TAKEN_CACHE = "cam";
    public static final String GAME = "game";
    public static final String INTERACT = "interact";
    public static final String QRURL = "qrcode_url";

    /**
     * Not mounted still returns true when the primary external storage is not removable, so an
     * empty state from a failed query on built-in storage gives true.
     */
    public static boolean isExternalStorageAvailable(){
        String state = getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            return true;
        }else {
            return !isExternalStorageRemovable();
        }
    }

    public static boolean isExternalStorageRemovable(){
        return Environment.isExternalStorageRemovable();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getTotalSize(StatFs statFs) {
        if (AppUtil.hasJellyBeanMr2()) {
            return statFs.getTotalBytes();
        } else {
            // Casting before multiplying keeps the product in long: 1,000,000 blocks of 4096 bytes
            // is 4,096,000,000, above Integer.MAX_VALUE.
            return (long)statFs.getBlockCount() * statFs.getBlockSize();
        }
    }

    /**
     * Strictly greater, so free space equal to the limit returns false; the external root is
     * queried whatever its mount state, and StatFs errors are not caught here.
     */
    public static boolean isExternalStorageSpaceEnough(long maxLimitedSize) {
        long realRemainSize;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        realRemainSize = getAvailableSize(stat);
        return realRemainSize > maxLimitedSize;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableSize(StatFs statFs) {
        if (AppUtil.hasJellyBeanMr2()) {
            return statFs.getAvailableBytes();
        } else {
            return (long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize();
        }
    }

    /**
     * Returns the external storage root itself, with no package or subfolder segment, after asking
     * FileUtils to create it if it does not exist.
     */
    public static final String getAppRootCacheDir(){
        File appFile = Environment.getExternalStorageDirectory();
        String parentPath = appFile.getAbsolutePath();
        if (!FileUtils.exists(parentPath)) {
            FileUtils.checkAndCreateFile(parentPath, true);
        }
        return parentPath;
    }

    public static final File getImageDiskCacheDir(Context context){
        return getDiskCacheDir(context, IMG_CACHE);
    }

    public static File getLrcDownloadCacheDir(Context context) {
        return getDiskCacheDir(context,LRC_CACHE);
    }

    public static File getVideoDownloadCacheDir(Context context) {
        return getDiskCacheDir(context,VIDEO_CACHE);
    }

    public static File getFlashCardDownloadCacheDir(Context context){
        return  getDiskCacheDir(context,FLASH_CARD_CACHE);
    }

    public static File getApkDownloadCacheDir(Context context){
        return  getDiskCacheDir(context,APK_CACHE);
    }

    public static File getAudioDownloadCacheDir(Context context){
        return  getDiskCacheDir(context, AUDIO_CACHE);
    }

    public static File getPhotoCacheDir(Context context){
        return  getDiskCacheDir(context, PHOTO_CACHE);
    }

    public static File getRecCacheDir(Context context){
        return  getDiskCacheDir(context, RECORD_CACHE);
    }

    public static File getCameraTakenDir(Context context) { return getDiskCacheDir(context,CAMERA_TAKEN_CACHE);}

    public static File getInteractLessonRootDir(Context context) {
        return getDiskCacheDir(context,INTERACT);
    }

    public static File getGameRootDir(Context context) {
        return getDiskCacheDir(context,GAME);
    }

    public static File getQrCodeUrl(Context context) {
        return getDiskCacheDir(context,QRURL);
    }

    /**
     * Same storage choice as getDiskCacheDir but without the package name, so the folder is the
     * msc folder directly under the external root when mounted, or under the internal cache
     * otherwise; a null context gives null.
     */
    public static File getSpeakRecordDir(Context context){
        if (context == null){
            return null;
        }
        File outter_cache = Environment.getExternalStorageDirectory();
        File inner_cache = context.getCacheDir();
        JlglLog.logVerbose(TAG,"getDiskCacheDir, outer_cache = %s, inner_cache = %s",outter_cache,inner_cache);
        String cachePath;
        JlglLog.logVerbose(TAG," Environment.isExternalStorageRemovable() = %b",Environment.isExternalStorageRemovable());
        // Only the exact MEDIA_MOUNTED state selects external storage; a read-only state or the
        // empty string from a failed query falls back to internal cache.
        if(Environment.MEDIA_MOUNTED.equals(getExternalStorageState())){
            cachePath = Environment.getExternalStorageDirectory().getPath() +
                    File.separator;
            JlglLog.logVerbose(TAG," if cachePath = %s",cachePath);
        }else {
            cachePath = inner_cache.getPath() + File.separator;
            JlglLog.logVerbose(TAG," else cachePath = %s",cachePath);
        }
        JlglLog.logInfo(TAG,"cachePath=%s, uniqueName = %s",cachePath,MSC);
        File file = new File(cachePath + File.separator + MSC);
        if (!FileUtils.exists(file.getAbsolutePath()))
            FileUtils.checkAndCreateFile(file.getAbsolutePath(), true);
        return file;
    }

    /**
     * 此处只作为缓存目录,并不进行任何计算
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // check if SD card exists, if not get to the internal memory cache directory
        if(context == null){
            // Callers must handle null, since no folder can be derived without a package name.
            return null;
        }
        File outter_cache = Environment.getExternalStorageDirectory();
        File inner_cache = context.getCacheDir();
        JlglLog.logVerbose(TAG,"getDiskCacheDir, outer_cache = %s, inner_cache = %s",outter_cache,inner_cache);
        String cachePath;
        JlglLog.logVerbose(TAG," Environment.isExternalStorageRemovable() = %b",Environment.isExternalStorageRemovable());
        // For package name p and uniqueName "img", mounted storage gives the external root/p/img
        // and unmounted storage gives cacheDir/p/img.
        if(Environment.MEDIA_MOUNTED.equals(getExternalStorageState())){
            cachePath = Environment.getExternalStorageDirectory().getPath() +
                    File.separator + context.getPackageName();
            JlglLog.logVerbose(TAG," if cachePath = %s",cachePath);
        }else {
            cachePath = inner_cache.getPath() + File.separator + context.getPackageName();
            JlglLog.logVerbose(TAG," else cachePath = %s",cachePath);
        }

        JlglLog.logInfo(TAG,"cachePath=%s, uniqueName = %s",cachePath,uniqueName);
        File file = new File(cachePath + File.separator + uniqueName);
        // The File is returned whether or not the folder was created.
        if (!FileUtils.exists(file.getAbsolutePath()))
            FileUtils.checkAndCreateFile(file.getAbsolutePath(), true);
        return file;
    }
    /**
     * 获取当前可用磁盘空间
     * @return 0:不支持或者sdcard不可用   != 0:剩余空间
     */
    public static long getAvailableStorage() {
        // Unlike getAvailableSize, this always multiplies block count by block size, with both
        // casts keeping the product in long; a RuntimeException from StatFs gives 0, the value the
        // doc comment reserves for unavailable storage.
        String storageDirectory = Environment.getExternalStorageDirectory().toString();
        try {
            StatFs stat = new StatFs(storageDirectory);
            long avaliableSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
            return avaliableSize;
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    /**
     * Children go first because File.delete removes only empty directories; success ANDs every
     * step, so one failed child makes the result false while the remaining children are still
     * attempted, and a path that does not exist returns false.
     */
    public static boolean delete(File fileOrDirectory) {
        boolean success = true;
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    success &= delete(child);
                }
                // don't return early because directory needs to be empty before we delete it
                success &= fileOrDirectory.delete();
            }
            // After a directory has been deleted isFile is false, so this branch acts only on
            // plain files.
            if (fileOrDirectory.isFile()) {
                success &= fileOrDirectory.delete();
            }
            if (!success) {
                JlglLog.logError(TAG, "Delete failed;");
            }
            return success;
        } else {
            JlglLog.logError(TAG, "File does not exist.");
            return false;
        }
    }

    /**
     * Wrapper for getExternalStorageState() method
     * @return - String representing the state of external storage
     */
    public static String getExternalStorageState() {
        // Starts as the empty string so a thrown exception yields a state that every MEDIA_MOUNTED
        // comparison in this class treats as not mounted.
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch(Exception e) {
            JlglLog.logInfo(TAG, e.toString());
        }
        return state;
    }
}
