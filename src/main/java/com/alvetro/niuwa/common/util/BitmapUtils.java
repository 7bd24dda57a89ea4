package com.alvetro.niuwa.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: the pixel size of a picture file, saving a bitmap as JPEG, drawing a view, recycling.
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

    /** Lays view out at exactly width x height pixels and draws it into a new bitmap of that size. */
    public static Bitmap createBitmapFromView(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
