package com.alvetro.niuwa.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: the pixel size of a picture file, saving a bitmap as JPEG, recycling.
 */
public class BitmapUtils {

    /** Width and height of the picture at path, read from its header; {0, 0} when it can't be decoded. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Writes bitmap to path as JPEG. A quality below 0 keeps full quality; one above 100 is capped.
     * Returns 1 when written, 0 otherwise.
     */
    public static int saveToFile(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return 0;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        int q = quality < 0 ? 100 : Math.min(quality, 100);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, q, out) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
