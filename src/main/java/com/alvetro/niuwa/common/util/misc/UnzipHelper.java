/*
 * Extracts a zip archive into a target directory entry by entry, streaming every file through one
 * UnzipBuffer whose running byte count drives progress callbacks on an optional UnzipTask. The
 * expected total comes first from getUncompressedSize, which reads the entry sizes through ZipFile
 * before streaming starts. Each entry name passes through resolveEntryFile, and a failing entry is
 * logged and recorded without stopping the loop. The overall outcome is a code (1 every entry ok,
 * 2 an I/O failure, 3 any other failure) handed to the task, while the tracker receives the
 * boolean result and the byte totals.
 */
package com.alvetro.niuwa.common.util.misc;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.logic.analytics.DevResourceTracker;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.UnzipFileInterface;
import com.alvetro.niuwa.services.UnzipTaskManager.UnzipTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipHelper {

    private static final String TAG = "f";

    /**
     * Holds the copy buffer and byte counters that unzip shares with the task, plus a listener
     * kept through a WeakReference so the buffer alone does not keep it reachable.
     */
    public static class UnzipBuffer {
        private int readCount;
        /**
         * Running total across every entry of an unzip call; unzip only adds to it, so a buffer
         * reused from a task starts from its earlier count.
         */
        private int totalBytes;
        private byte[] buffer;
        private int bufferSize;
        public WeakReference<UnzipFileInterface> progressListener;

        public UnzipBuffer(int size) {
            bufferSize = size;
            buffer = new byte[bufferSize];
        }


        public UnzipBuffer(int size, UnzipFileInterface listener) {
            bufferSize = size;
            buffer = new byte[bufferSize];
            progressListener = new WeakReference<>(listener);
        }

        public void setProgressListener(UnzipFileInterface listener) {
            progressListener = new WeakReference<>(listener);
        }

        /**
         * Calls the listener only while both the reference and its referent are non-null; once the
         * listener has been collected this does nothing.
         */
        public void notifyProgress(String fileName, int progress, String detailInfo) {
            if (null != progressListener && null != progressListener.get()) {
                progressListener.get().refreshUnZipFileProgress(fileName, progress, detailInfo);
            }
        }
    }


    /**
     * 解压缩
     * input : zipFile(直接是zip文件, 但文件可以没有.zip后缀)
     *         targetDir(解压到哪里)
     *         task(可以为null)
     * output: true 表示解压成功, false表示因异常等失败
     *         统计状态信息到task中
     */


    public static boolean unzip(final File zipFile, final File targetDir, UnzipTask task) {

        boolean isSuccess = false;

        // The task's own buffer is used when present, so onProgress receives the same counters the
        // copy loop updates; otherwise a fresh 4 MiB buffer is made.
        final UnzipBuffer buffer = null != task && null != task.callbackHolder ? task.callbackHolder : newBuffer();

        // Needed before streaming so progress can be a fraction: 512 bytes written of 2048
        // expected gives 0.25.
        long totalFileSize = getUncompressedSize(zipFile);
        // Report zip info
        DevResourceTracker.reportUnzipStart(totalFileSize);

        int unzipResultCode = 0;
        FileInputStream fin = null;
        ZipInputStream zin = null;
        BufferedInputStream bis = null;
        try {
            fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            bis = new BufferedInputStream(zin);
            String absolutePath = targetDir.getAbsolutePath() + "/";
            // Set only once the streams are open; a failing entry or an outer exception overwrites
            // it with 2 or 3 and no later success resets it, so a single failure decides the final
            // state.
            unzipResultCode = 1;
            while (true) {
                ZipEntry zipEntry = zin.getNextEntry();
                if (zipEntry == null) {
                    break;
                }

                boolean isDir = zipEntry.isDirectory();
                String zipEntryName = zipEntry.getName();

                // Result of this entry: 1 ok, 2 I/O error, 3 other error
                int entryResultCode;
                // Errors are caught per entry so one bad entry does not stop the rest. The method
                // then returns false, and the failure also shows in unzipResultCode and the task
                // callbacks.
                try {
                    if (isDir) {
                        // The result of mkdirs is not checked, so a directory entry counts as ok
                        // even if nothing was created.
                        resolveEntryFile(new File(absolutePath), zipEntryName).mkdirs();
                    } else {
                        File dirFile = new File(absolutePath);
                        boolean isExists = dirFile.exists();
                        if(!isExists){
                            dirFile.mkdirs();
                        }
                        // Throws IOException for a name resolving outside the target directory,
                        // which marks only this entry with code 2.
                        File file = resolveEntryFile(dirFile, zipEntryName);
                        // Parent directories of nested names are not made here; they must come
                        // from earlier directory entries, or createNewFile throws and the entry is
                        // recorded as an I/O error.
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        try (FileOutputStream fos = new FileOutputStream(file);
                             BufferedOutputStream bos = new BufferedOutputStream(fos)) {


                            // bis stops at the end of the current entry because ZipInputStream
                            // returns -1 there until getNextEntry moves on.
                            while ((buffer.readCount = bis.read(buffer.buffer)) != -1) {
                                bos.write(buffer.buffer, 0, buffer.readCount);
                                buffer.totalBytes += buffer.readCount;
                                if (task != null) {
                                    JlglLog.logInfo(TAG, "bytesCount:%s,totalFileSize:%s", buffer.totalBytes, totalFileSize);
                                    task.onProgress(buffer, (0.0F + buffer.totalBytes) / totalFileSize);
                                }
                            }

                            bos.close();
                            fos.close();
                        }
                    }

                    zin.closeEntry();
                    entryResultCode = 1;
                } catch (IOException ioe) {
                    JlglLog.logError(TAG, "error:" + ioe.getMessage());
                    entryResultCode = 2;
                    unzipResultCode = 2;
                } catch (Exception e) {
                    JlglLog.logError(TAG, "error:" + e.getMessage());
                    entryResultCode = 3;
                    unzipResultCode = 3;
                }

                // Sent after every entry, failed or not, so the task gets one onResult per entry
                // in archive order.
                if (null != task) {
                    task.onProgress(buffer, (1.0f * buffer.totalBytes) / totalFileSize);
                    task.onResult(zipEntryName, entryResultCode);
                }
            }
            // Reached whenever the entry loop ends; a failed entry has left its code 2 or 3.
            isSuccess = unzipResultCode == 1;
        } catch (IOException ioe) {
            isSuccess = false;
            JlglLog.logError(TAG, "IOException:" + ioe.getMessage());
            unzipResultCode = 2;
        } catch (Exception e) {
            unzipResultCode = 3;
            JlglLog.logError(TAG, "Exception:" + e.getMessage());
        } finally {
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(zin);
            IoUtils.closeQuietly(fin);
        }

        if (null != task) {
            task.onProgress(buffer, 1);
            task.onStateChanged(unzipResultCode);
        }

        DevResourceTracker.reportUnzipResult(isSuccess, totalFileSize, buffer.totalBytes);

        return isSuccess;
    }


    /**
     * Sums each entry's declared uncompressed size; if the archive cannot be opened the result is
     * 0, and a failure during the scan returns the sum reached so far.
     */
    public static long getUncompressedSize(File zipFile) {
        long size = 0;
        ZipFile zipFileObject = null;
        try {
            zipFileObject = new ZipFile(zipFile);
            for (Enumeration e = zipFileObject.entries(); e.hasMoreElements(); ) {
                java.util.zip.ZipEntry zipEntry = (java.util.zip.ZipEntry) e.nextElement();
                size += zipEntry.getSize();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (zipFileObject != null) {
                try {
                    zipFileObject.close();
                } catch (IOException ignored) {
                }
            }
        }
        return size;
    }

    private static UnzipBuffer newBuffer() {
        // 0x400 * 0x400 * 4 = 4,194,304 bytes per read.
        return new UnzipBuffer(0x400 * 0x400 * 4);
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the check;
     * appending the separator stops a sibling such as /data/out2 from passing for the base
     * /data/out.
     */
    private static File resolveEntryFile(File baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }
}
