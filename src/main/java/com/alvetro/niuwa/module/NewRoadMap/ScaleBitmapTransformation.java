/*
 * A Glide bitmap transformation that resizes each image by the device density divided by 480 and
 * ignores the requested output size. For example, on a 240 dpi device with a 1000×800 source, the
 * ratio is 0.5 and the result is 500×400.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.DeviceUtil;

public class ScaleBitmapTransformation extends BitmapTransformation {
    public ScaleBitmapTransformation(Context context) {
        super(context);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                                                     int outHeight) {
        float dpi =  getRatio();
        JlglLog.logDebug("Roadmap", "dpi:" + dpi + " widht:" + toTransform.getWidth() + " height:" + toTransform.getHeight());
        // Casting to int truncates, so a width of 333 at ratio 0.5 becomes 166. The final true
        // turns on filtering for smoother scaling.
        return Bitmap.createScaledBitmap(toTransform, (int)(toTransform.getWidth() * dpi), (int)(toTransform.getHeight() * dpi), true);
    }

    // Scale relative to a 480 dpi baseline.
    private float getRatio() {
        float dpi = DeviceUtil.getDensityDpi();
        return dpi/480;
    }

    /**
     * A constant key that Glide uses to tell this transformation apart when building cache keys.
     */
    @Override public String getId() {
        return "ScaleBitmapTransformation";
    }
}
