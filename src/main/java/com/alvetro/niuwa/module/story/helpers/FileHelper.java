/*
 * Reads whole streams into UTF-8 strings and writes strings to files. The File-based methods turn
 * an IOException into an IllegalStateException, and readString(InputStream) throws the IOException
 * on.
 */
package com.alvetro.niuwa.module.story.helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole text files (stored story scripts) as UTF-8.
 */
public class FileHelper {

    /** The app's own stored file: a failed read is not expected, so it is thrown unchecked. */
    public static String readString(File file) {
        try {
            // The stream opened here is closed by the stream overload in its finally block.
            return readString(new FileInputStream(file));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // For a buffer that is not empty, read blocks until at least one byte arrives, so the
            // loop ends only when read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded in one pass, so a multi-byte character split across two reads
            // still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static void writeString(File file, String text) {
        // getParentFile is null for a bare file name, so the file must be given with a directory;
        // mkdirs creates any folders that are missing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
