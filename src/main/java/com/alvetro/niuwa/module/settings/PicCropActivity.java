/*
 * Does all its work in onCreate with no layout: it reads the path and type from the intent, crops,
 * posts and then finishes whether or not the crop succeeded. crop writes the centre square as a
 * JPEG into the cache and returns its path. It returns null when the picture cannot be decoded or
 * saved, and in that case no event is posted.
 */
package com.alvetro.niuwa.module.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.PictureEvent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture at "pic_path" to its centre square and posts the result as a PictureEvent: 4105
 * for the parent's avatar (key_avatar_type 1), 4112 for a baby's avatar (2), 4113 for any other kind
 * of picture, carrying the kind.
 */
public class PicCropActivity extends BaseActivity {
    private static final String TAG = "PicCropActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("pic_path");
        int type = getIntent().getIntExtra("key_avatar_type", 1);
        String cropped = crop(path, type);
        if (cropped != null) {
            // Any type other than 1 or 2, such as 3, maps to 4113.
            int event = type == 1 ? 4105 : type == 2 ? 4112 : 4113;
            EventBus.getInstance().post(new PictureEvent(event, type, cropped));
        }
        finish();
    }

    private String crop(String path, int type) {
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            JlglLog.logWarn(TAG, "no picture at %s", path);
            return null;
        }
        // For example, a 1200x800 picture gives side 800 and offsets (200, 0), which selects the
        // middle 800x800 square.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        // The timestamp gives each crop a new file name, so earlier crops are not overwritten.
        File out = new File(getCacheDir(), "crop_" + type + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // Encoded as JPEG at quality 90 out of 100.
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out.getAbsolutePath();
        } catch (Exception e) {
            JlglLog.logWarnWithThrowable(TAG, "crop not saved", e);
            return null;
        }
    }
}
