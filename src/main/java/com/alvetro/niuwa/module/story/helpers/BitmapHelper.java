package com.alvetro.niuwa.module.story.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes story artwork, scaled down by sampleSize (1 keeps the full size).
 */
public class BitmapHelper {

    public static Bitmap decodeArtwork(InputStream in, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeStream(in, null, options);
    }
}
