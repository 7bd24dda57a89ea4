package com.alvetro.niuwa.module.album.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.alvetro.niuwa.common.helper.permissions.NoCameraPermissionException;
import com.alvetro.niuwa.common.util.BitmapUtils;
import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo (type 294) or picks one from the album (type 291) for an activity: {@link #choose()} starts the
 * system screen with the type as request code, the activity hands its result to {@link #submit(int, Intent)},
 * and the listener gets the picture copied to a file of the app with its size.
 */
public class ImageChooserManager {

    public static final int TYPE_CHOOSE_IMAGE = 291;
    public static final int TYPE_TAKE_PICTURE = 294;

    private final Activity activity;
    private final int type;
    private final File outFile;
    private IChooserListener listener;

    public ImageChooserManager(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
        File dir = new File(activity.getCacheDir(), "chosen");
        dir.mkdirs();
        this.outFile = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
    }

    public void setImageChooserListener(IChooserListener listener) {
        this.listener = listener;
    }

    public void choose() throws Exception {
        Intent intent;
        if (type == TYPE_TAKE_PICTURE) {
            if (activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new NoCameraPermissionException("no camera permission");
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // the app's file provider hands the camera this cache file: a file URI may not leave the app
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AndPermission.getFileUri(activity, outFile));
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        activity.startActivityForResult(intent, type);
    }

    public void submit(int requestCode, Intent data) {
        if (requestCode != type || listener == null) {
            return;
        }
        try {
            if (type != TYPE_TAKE_PICTURE || (data != null && data.getData() != null)) {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    listener.onError("no picture returned");
                    return;
                }
                copy(uri);
            }
            int[] size = BitmapUtils.getImageSize(outFile.getAbsolutePath());
            if (size[0] == 0 || size[1] == 0) {
                listener.onError("not a picture: " + outFile);
                return;
            }
            listener.onImageChosen(new ChosenImage(outFile.getAbsolutePath(), size[0], size[1]));
        } catch (Exception e) {
            listener.onError(String.valueOf(e.getMessage()));
        }
    }

    private void copy(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(outFile)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
