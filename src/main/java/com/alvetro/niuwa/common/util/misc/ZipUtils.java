/*
 * Packs files and directory trees into a zip archive and extracts archives into a directory, with
 * helpers that list entry names and entry comments. The String overloads convert paths with
 * toFile, which maps a null or whitespace-only path to null. Zipping walks each source recursively
 * through zipRecursive, building entry names that start at the source's own name. Unzipping goes
 * through extractEntry, which checks that each entry stays inside the destination, creates the
 * needed directories and files, and copies bytes in blocks of BUFFER_SIZE.
 */
package com.alvetro.niuwa.common.util.misc;

import com.alvetro.niuwa.common.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * <pre>
 *     desc  :      compress files to zip or decompress files to directory
 * </pre>
 */
public class ZipUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Throwing here makes even reflective instantiation fail; the class offers only static
     * methods.
     */
    private ZipUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean zipFiles(Collection<String> srcFiles, String destZipPath) throws IOException {
        return zipFiles(srcFiles, destZipPath, null);
    }

    public static boolean zipFiles(Collection<String> srcFilePaths, String zipFilePath, String comment)
            throws IOException {
        if (srcFilePaths == null || zipFilePath == null) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
            // Every source lands at the top level of one archive under its own name; the first
            // false from zipRecursive ends the loop with false.
            for (String srcFile : srcFilePaths) {
                File src = toFile(srcFile);
                if (!zipRecursive(src, "", zos, comment)) {
                    return false;
                }
            }
        } finally {
            if (zos != null) {
                // Runs on every exit, including an early false or an exception, so finish writes
                // the central directory and whatever was added so far stays a readable zip.
                zos.finish();
                IoUtils.closeQuietly(zos);
            }
        }
        return true;
    }

    public static boolean zipFiles(Collection<File> srcFiles, File destZipFile) throws IOException {
        return zipFiles(srcFiles, destZipFile, null);
    }

    public static boolean zipFiles(Collection<File> srcFiles, File destZipFile, String comment) throws IOException {
        if (srcFiles == null || destZipFile == null) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(destZipFile));
            for (File srcFile : srcFiles) {
                if (!zipRecursive(srcFile, "", zos, comment)) {
                    return false;
                }
            }
        } finally {
            if (zos != null) {
                zos.finish();
                IoUtils.closeQuietly(zos);
            }
        }
        return true;
    }

    public static boolean zipFile(String srcFilePath, String destZipPath) throws IOException {
        return zipFile(toFile(srcFilePath), toFile(destZipPath), null);
    }

    public static boolean zipFile(String srcFilePath, String zipFilePath, String comment)
            throws IOException {
        return zipFile(toFile(srcFilePath), toFile(zipFilePath), comment);
    }

    /**
     * 拷贝srcFile到某个zip包中
     */
    public static boolean zipFile(File srcFile, File destZipFile) throws IOException {
        return zipFile(srcFile, destZipFile, null);
    }

    /**
     * 拷贝srcFile到某个zip包中
     */
    public static boolean zipFile(File srcFile, File destZipFile, String comment) throws IOException {
        // Unlike zipFiles there is no explicit finish; closing a ZipOutputStream finishes the
        // archive itself.
        if (srcFile == null || destZipFile == null) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(destZipFile));
            return zipRecursive(srcFile, "", zos, comment);
        } finally {
            if (zos != null) {
                IoUtils.closeQuietly(zos);
            }
        }
    }

    private static boolean zipRecursive(File srcFile, String rootPath, ZipOutputStream zos, String comment)
            throws IOException {
        // Names grow one segment per level: a source directory res holding img/a.png yields res,
        // then res + separator + img, then that + separator + a.png; at the top level the blank
        // rootPath adds no separator.
        rootPath = rootPath + (isBlank(rootPath) ? "" : File.separator) + srcFile.getName();
        // A non-empty directory gets no entry of its own, only entries for its contents; listFiles
        // returning null is handled like an empty directory.
        if (srcFile.isDirectory()) {
            File[] fileList = srcFile.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File file : fileList) {
                    if (!zipRecursive(file, rootPath, zos, comment)) {
                        return false;
                    }
                }
            } else {
                // An empty directory is kept as a name ending in '/', which ZipEntry.isDirectory
                // recognises when the archive is read back.
                ZipEntry entry = new ZipEntry(rootPath + '/');
                entry.setComment(comment);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }
        } else {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(srcFile));
                ZipEntry entry = new ZipEntry(rootPath);
                // Every entry, file or directory, carries the same comment, which may be null.
                entry.setComment(comment);
                zos.putNextEntry(entry);
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
            } finally {
                IoUtils.closeQuietly(is);
            }
        }
        return true;
    }

    public static List<File> unzipFile(String zipFilePath, String destDirPath) throws IOException {
        return unzipFile(zipFilePath, destDirPath, null);
    }

    public static List<File> unzipFile(File zipFile, File destDir) throws IOException {
        return unzipFile(zipFile, destDir, null);
    }

    /**
     * @param zipFilePath      待解压的zip文件
     * @param destDirPath      解压的目的dir
     * @param entryNameResides 匹配的文件名
     */
    public static List<File> unzipFile(String zipFilePath, String destDirPath, String entryNameResides)
            throws IOException {
        return unzipFile(toFile(zipFilePath), toFile(destDirPath), entryNameResides);
    }

    /**
     * @param zipFile          待解压的zip文件
     * @param destDir          解压的目的dir
     * @param entryNameResides 匹配的文件名
     */
    public static List<File> unzipFile(File zipFile, File destDir, String entryNameResides) throws IOException {
        // A blank path string reaches here as null through toFile.
        if (zipFile == null || destDir == null) {
            return null;
        }

        List<File> result = new ArrayList<>();
        try (ZipFile z = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = z.entries();
            // A blank filter extracts everything; otherwise only entries whose full name contains
            // it as a substring, so img/ matches both res/img/a.png and x/img/b.png.
            if (isBlank(entryNameResides)) {
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // A false result stops extraction and returns the files handled so far, the
                    // last of them being the one that failed.
                    if (!extractEntry(destDir, result, z, entry, entry.getName())) {
                        return result;
                    }
                }
            } else {
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    if (entryName.contains(entryNameResides)) {
                        if (!extractEntry(destDir, result, z, entry, entryName)) {
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    private static boolean extractEntry(File destDir, List<File> result, ZipFile zipFile,
                                        ZipEntry entry, String entryName) throws IOException {
        // The canonical output path must equal destDir or start with destDir plus a separator;
        // anything else throws IOException and aborts the whole unzip, leaving earlier entries on
        // disk.
        File outFile = new File(destDir + File.separator + entryName);
        String destPath = destDir.getCanonicalPath();
        String outPath = outFile.getCanonicalPath();
        String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
        if (!outPath.equals(destPath) && !outPath.startsWith(destPrefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        // Added before creation, which is why a failed entry is still the last element of the
        // returned list.
        result.add(outFile);
        if (entry.isDirectory()) {
            if (!ensureDirectory(outFile)) {
                return false;
            }
        } else {
            // Missing parent directories are created here, so file entries extract even when the
            // archive has no directory entries; an existing regular file is accepted and then
            // truncated by FileOutputStream.
            if (!ensureFile(outFile)) {
                return false;
            }
            InputStream is = null;
            BufferedOutputStream os = null;
            try {
                is = new BufferedInputStream(zipFile.getInputStream(entry));
                os = new BufferedOutputStream(new FileOutputStream(outFile));
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(os);
            }
        }
        return true;
    }

    public static List<String> listEntryNames(String zipFilePath) throws IOException {
        return listEntryNames(toFile(zipFilePath));
    }

    public static List<String> listEntryNames(File zipFile) throws IOException {
        if (zipFile == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        // Names come back in the order ZipFile.entries yields them.
        try (ZipFile z = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = z.entries();
            while (entries.hasMoreElements()) {
                names.add(entries.nextElement().getName());
            }
        }
        return names;
    }

    public static List<String> listEntryComments(String zipFilePath) throws IOException {
        return listEntryComments(toFile(zipFilePath));
    }

    public static List<String> listEntryComments(File zipFile) throws IOException {
        if (zipFile == null) {
            return null;
        }
        List<String> comments = new ArrayList<>();
        try (ZipFile z = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = z.entries();
            while (entries.hasMoreElements()) {
                // An entry without a comment adds a null element.
                comments.add(entries.nextElement().getComment());
            }
        }
        return comments;
    }

    /**
     * True when the path already is a directory or mkdirs creates it; false for null, for an
     * existing non-directory, or when creation fails.
     */
    private static boolean ensureDirectory(File file) {
        File dir = file;
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /**
     * False when the path exists as a directory or its parent cannot be made; createNewFile also
     * returns false if the file appeared after the exists check.
     */
    private static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        } else {
            if (!ensureDirectory(file.getParentFile())) {
                return false;
            }
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private static File toFile(String filePath) {
        // The null returned for a blank path is what the null checks in zipFile and unzipFile
        // reject.
        return isBlank(filePath) ? null : new File(filePath);
    }

    /**
     * Null, or a string made only of characters that Character.isWhitespace accepts, counts as
     * blank.
     */
    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
