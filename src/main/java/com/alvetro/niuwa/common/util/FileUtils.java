/*
 * General file helpers: existence and openability checks, creating files or folders together with
 * their parents, and splitting paths into name and extension. It also covers recursive listing,
 * sizing and deletion, saving bitmaps as JPEG, writing lines, and dropping a .nomedia marker.
 * writeLine goes through ensureFileCreated and then ensureDirectory before opening a writer.
 * checkAndCreateFile serves callers such as DiskCacheUtils that need a folder made on demand.
 */
package com.alvetro.niuwa.common.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.common.util.xutils.util.TaskExecutor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtils {

    private static final String TAG = "j";

    public static final String INTERACT_PATH = "/storage/emulated/0/com.alvetro.niuwa/interact";

    /**
     * An empty or null path answers false without touching the file system.
     */
    public static final boolean exists(String fileAbsolutePath) {
        if (TextUtils.isEmpty(fileAbsolutePath)) {
            JlglLog.logDebug(TAG, "fileAbsolutePath = %s", fileAbsolutePath);
            return false;
        }

        return exists(new File(fileAbsolutePath));
    }

    public static final boolean exists(File file) {
        if (file == null) {
            return false;
        }

        return file.exists();
    }

    public static final boolean canOpen(String fileAbsolutePath) {
        return canOpen(new File(fileAbsolutePath));
    }

    /**
     * The finally block closes the stream before the return runs. The result only tests whether
     * the constructor succeeded, so true means the file could be opened for reading at that
     * moment.
     */
    public static final boolean canOpen(File file) {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            if (fis != null) {
                IoUtils.closeQuietly(fis);
            }
        }

        return (fis != null);

    }

    public static final boolean checkAndCreateFile(String fileAbsolutePath, boolean isDirectory) {
        JlglLog.logDebug(TAG, "checkAndCreateFile... fileAbsolutePath = %s", fileAbsolutePath);

        if (TextUtils.isEmpty(fileAbsolutePath)) {
            return false;
        }

        return checkAndCreateFile(new File(fileAbsolutePath), isDirectory);
    }

    /**
     * Returns true only when this call created the entry. A path that already exists returns false
     * untouched, and so does a failed mkdir or createNewFile.
     */
    public static final boolean checkAndCreateFile(File file, boolean isDirectory) {
        if (file == null) {
            JlglLog.logDebug(TAG, "checkAndCreateFile... file = null");
            return false;
        }

        /**
         * The file doesn't exist.
         */
        if (!exists(file)) {
            File parentFile = file.getParentFile();
            /**
             * Create the parent file if needed.
             */
            if (!exists(parentFile)) {
                parentFile.mkdirs();
            }

            if (isDirectory) {
                return file.mkdir();
            }

            try {
                return file.createNewFile();
            } catch (IOException e) {
                JlglLog.logErrorWithThrowable(TAG, "checkAndCreateFile error occurred.", e);
            }
        }

        return false;
    }

    /*取最后一段路径，按最后一个点拆分为文件名和后缀*/
    public static final String[] splitFileName(String sourcePath) {
        // For example, "a/b/photo.v1.jpg" gives ["photo.v1", "jpg"], "a/b/README" gives ["README",
        // ""] and "a/b/file." gives ["file.", ""]. A path without "/" or ending in "/" gives null.
        if (TextUtils.isEmpty(sourcePath)) {
            return null;
        }

        if (sourcePath.contains("/")) {
            String[] ret = null;

            if (!sourcePath.endsWith("/")) {
                String targetFileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);/*获取文件名*/

                ret = new String[2];

                if (targetFileName.contains(".") && !targetFileName.endsWith(".")) {
                    int lastIndexPos = targetFileName.lastIndexOf(".");
                    ret[0] = targetFileName.substring(0, lastIndexPos);
                    ret[1] = targetFileName.substring(lastIndexPos + 1);
                } else {
                    ret[0] = targetFileName;
                    ret[1] = "";
                }
            }
            return ret;
        }

        return null;
    }

    /*与截取文件名功能一致*/
    public static final String getFileName(String targeString) {
        if (TextUtils.isEmpty(targeString)) {
            return null;
        }

        String fileName = null;
        int startPos = targeString.lastIndexOf("/");

        // "dir/x.png" gives "x.png"; a path with no "/" or ending in "/" gives null.
        if (startPos != -1 && startPos < targeString.length() - 1) {
            try {
                fileName = targeString.substring(startPos + 1);
            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(TAG, "Error.", e);
            }
        }

        return fileName;
    }

    /**
     * delete the contents of a dir recursively
     *
     * @param dirFile
     */
    public static boolean deleteDirectory(File dirFile) {
        if (null == dirFile) {
            return false;
        }

        // While listFiles returns an array, only the contents are removed and dirFile itself
        // survives, even when left empty. When listFiles returns null, as for a plain file,
        // dirFile itself is deleted and that result is returned. Otherwise any non-null argument
        // returns true, including a missing path, whatever the individual deletes did.
        if (dirFile.exists()) {
            JlglLog.logDebug(TAG, "deleteDirectory for path = " + dirFile.getAbsolutePath());

            File[] files = dirFile.listFiles();
            if (null == files) {
                boolean delSuccess = dirFile.delete();
                return delSuccess;
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    FileUtils.deleteDirectory(files[i]);// 递归删除目录中的子目录下
                } else {
                    files[i].delete();// 删除文件
                }
            }
        }

        return true;
    }

    /**
     * 获取文件后缀
     */
    public static String getFileExtension(String fullPath) {
        String fileExt;
        try {
            // "clip.final.mp3" gives "mp3"; a null path throws inside the try and yields "".
            fileExt = fullPath.substring(fullPath.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
            fileExt = "";
        }

        return fileExt;
    }

    /**
     * Does nothing for an empty or missing path; the result of delete is not reported.
     */
    public static void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }

    /**
     * 获取文件大小
     */
    public static long getFileSize(String filePath) {
        // Missing files and empty paths both read as 0 bytes.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            return file.exists() ? file.length() : 0;

        }
        return 0;
    }

    public static File saveBitmap(Bitmap bitmap, String path, String name) {
        // Uses full quality, 100.
        return saveBitmap(bitmap, path, name, 100);
    }


    public static File saveBitmap(Bitmap bitmap, String path, String name, int quality) {
        // Always writes JPEG and appends ".jpg" to name; quality goes straight to Bitmap.compress,
        // which takes 0 to 100. mkdir creates only the last folder level, so the parent of path
        // must already exist. The File is returned even when an exception was caught, so check
        // that it exists if that matters.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        String fileName = name + ".jpg";
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // 创建并写入文件
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                IoUtils.closeQuietly(fos);
            }
        }

        return file;
    }

    public static ArrayList<File> listFiles(Object obj) {
        File fileDir = null;
        if (obj instanceof File) {
            fileDir = (File) obj;
        } else {
            // Accepts a File, or anything whose toString() is a path.
            fileDir = new File(obj.toString());
        }

        File[] files = null;
        ArrayList<File> txtFiles = new ArrayList<File>();

        // The tree is flattened depth first into regular files only, and folders themselves are
        // never added. A single file gives a one-element list; a missing path gives an empty one.
        if (fileDir.isFile()) {
            txtFiles.add(fileDir);
            return txtFiles;
        }

        if (fileDir.isDirectory()) {
            files = fileDir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                txtFiles.addAll(listFiles(files[i]));
            }
        }
        return txtFiles;
    }

    public static ArrayList<File> listFiles(Object obj, String folderFilter) {
        File fileDir = null;
        if (obj instanceof File) {
            fileDir = (File) obj;
        } else {
            fileDir = new File(obj.toString());
        }

        File[] files = null;
        ArrayList<File> txtFiles = new ArrayList<File>();

        if (fileDir.isFile()) {
            txtFiles.add(fileDir);
            return txtFiles;
        }

        if (fileDir.isDirectory()) {
            // Any folder named folderFilter, including the starting one, is skipped along with
            // everything below it. Files with that name are still listed.
            if (!fileDir.getName().equals(folderFilter)) {
                files = fileDir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    txtFiles.addAll(listFiles(files[i], folderFilter));
                }
            }
        }
        return txtFiles;
    }

    // 获取文件名列表
    public static ArrayList<String> listFileNames(Object obj) {
        File fileDir = null;
        if (obj instanceof File) {
            fileDir = (File) obj;
        } else {
            fileDir = new File(obj.toString());
        }

        File[] files = null;
        ArrayList<String> txtFiles = new ArrayList<String>();

        if (fileDir.isFile()) {
            // Only names are kept, without their folders, so the same name from different folders
            // appears more than once.
            txtFiles.add(fileDir.getName().toString());
            return txtFiles;
        }

        if (fileDir.isDirectory()) {
            files = fileDir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                txtFiles.addAll(listFileNames(files[i]));
            }
        }
        return txtFiles;
    }

    public static ArrayList<String> listFileNames(Object obj, String folderFilter) {
        File fileDir = null;
        if (obj instanceof File) {
            fileDir = (File) obj;
        } else {
            fileDir = new File(obj.toString());
        }

        File[] files = null;
        ArrayList<String> txtFiles = new ArrayList<String>();

        if (fileDir.isFile()) {
            txtFiles.add(fileDir.getName().toString());
            return txtFiles;
        }

        if (fileDir.isDirectory()) {
            // Folder skipping works as in listFiles(obj, folderFilter), but only names are
            // returned.
            if (!fileDir.getName().equals(folderFilter)) {
                files = fileDir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    txtFiles.addAll(listFileNames(files[i], folderFilter));
                }
            }
        }
        return txtFiles;
    }

    // 创建nomedia文件
    public static void createNoMediaFile() {
        // A .nomedia file tells the Android media scanner to skip that folder. The Runnable given
        // to TaskExecutor writes it into the StorageDirs folder only when it is missing, and
        // ignores any exception.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileWriter fw = null;
                try {
                    File noMediaDir = StorageDirs.getDirectory(MyApplication.getContext(), "");
                    File noMediaFile = new File(noMediaDir.getAbsolutePath() + "/" + ".nomedia");
                    if (!noMediaFile.exists()) {
                        JlglLog.logInfo(TAG, "noMediaFile path:%s", noMediaFile.getPath());
                        fw = new FileWriter(noMediaFile);
                        fw.write(".nomedia");
                    }
                } catch (Exception e) {
                } finally {
                    if (fw != null) {
                        IoUtils.closeQuietly(fw);
                    }
                }
            }
        });
    }

    /**
     * Writes a line break both before and after line, so appending "a" and then "b" to an empty
     * file gives "\na\n\nb\n". Returns false for null arguments, for a path that is a folder, or
     * when the file cannot be created.
     */
    public static boolean writeLine(File file, String line, boolean isAppend) {
        if (null == file || null == line) {
            return false;
        }

        if (!ensureFileCreated(file)) {
            return false;
        }

        boolean isSuccess = false;

        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new FileWriter(file, isAppend));
            writer.newLine();
            writer.write(line);
            writer.newLine();
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            // Closing the BufferedWriter is what flushes the buffered text to the file.
            IoUtils.closeQuietly(writer);
        }

        return isSuccess;
    }

    private static boolean ensureFileCreated(File file) {
        if (null == file) {
            return false;
        }
        // An existing path passes only if it is a regular file.
        if (file.exists()) {
            return file.isFile();
        }

        File parentFile = file.getParentFile();
        // A bare name with no parent has getParentFile null, which ensureDirectory rejects.
        if (!FileUtils.ensureDirectory(parentFile)) {
            return false;
        }

        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean ensureDirectory(File dir) {
        if (null == dir) {
            return false;
        }
        // A missing folder is made with all its parents; an existing path passes only if it is a
        // folder.
        if (!dir.exists()) {
            return dir.mkdirs();
        } else {
            return dir.isDirectory();
        }
    }


    /** Total size in bytes of the files under a folder; 0 for a missing folder. */
    public static long getFolderSize(File dir) {
        long size = 0;
        // listFiles returns null for a plain file as well, so a file path gives 0 rather than its
        // length. Nested folders are summed by recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    /** A byte count as text: "0B", "512B", "1.50KB", "2.00MB", "1.25GB". */
    public static String formatFileSize(long size) {
        // 1023 is the largest value shown in bytes; 1536 gives "1.50KB" and 1048576 gives
        // "1.00MB". Locale.US keeps "." as the decimal separator on every device.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(java.util.Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /** Deletes everything under the path, and the path itself when deleteThisPath is set. */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // Children go first, each with deleteThisPath true, because File.delete fails on a
        // non-empty folder. The root is kept unless deleteThisPath is set.
        File[] files = file.isDirectory() ? file.listFiles() : null;
        if (files != null) {
            for (File child : files) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

}
