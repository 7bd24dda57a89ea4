/*
 * Reads a whole file from the app's assets into a String, using a buffer.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    public static String readAsset(Context context, String fileName) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            int i = -1;
            byte[] buffer = new byte[1024];
            // read returns how many bytes it filled, and only that many are written. A 2500-byte
            // asset is copied as 1024, 1024 and 452 bytes, so stale buffer bytes never leak into
            // the result.
            while ((i = bufferedInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, i);
            }
        } catch (IOException e) {
            // On failure the method still returns whatever was read before the error, which is an
            // empty string if the open itself failed.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // ByteArrayOutputStream.toString() decodes with the platform's default charset.
        return byteArrayOutputStream.toString();
    }
}
