/*
 * A one-shot activity: onCreate fixes the avatar type and a cache file named after it, then shows
 * the source dialog. The dialog's callbacks start the camera or the album for a result. Both paths
 * end in onActivityResult, which puts an album picture into that same file, hands the file to
 * PicCropActivity if it has content, and finishes in every case. mPhotoFile is the only state
 * shared between these steps, and it is rebuilt the same way after recreation because its name
 * depends only on the type.
 */
package com.alvetro.niuwa.module.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.settings.fragment.AvatarModifyDialogFragment;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;
import com.yanzhenjie.permission.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture for an avatar: offers the camera or the album (AvatarModifyDialogFragment), copies
 * the picture into the cache and hands it to PicCropActivity with the same key_avatar_type. The
 * result goes out on the event bus from there.
 */
public class AvatarActivity extends BaseActivity implements ChooseOrTakePhotoCallback {
    private static final String TAG = "AvatarActivity";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    private int mAvatarType;
    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 is used when the caller sends no key_avatar_type.
        mAvatarType = getIntent().getIntExtra("key_avatar_type", 1);
        // There is one file per type, so a new picture of the same type overwrites the previous
        // one.
        mPhotoFile = new File(getCacheDir(), "avatar_" + mAvatarType + ".jpg");
        // The dialog is shown only on first creation, not again after recreation.
        if (savedInstanceState == null) {
            AvatarModifyDialogFragment.findOrCreateFragment(getSupportFragmentManager())
                    .show(getSupportFragmentManager());
        }
    }

    @Override
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Handed over by the manifest's file provider: a camera app may neither get a file URI nor
        // write into this app's cache by its path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".file.path.share", mPhotoFile));
        // The camera writes straight into mPhotoFile, and its result intent is not read.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void chooseFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Album results arrive as a content URI, so they are copied into mPhotoFile. Camera
            // results are already there.
            if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
                copy(data.getData(), mPhotoFile);
            }
            // A failed copy deletes the file, and a missing file has length 0, so nothing is
            // cropped in those cases.
            if (mPhotoFile.length() > 0) {
                Intent crop = new Intent(this, PicCropActivity.class);
                crop.putExtra("pic_path", mPhotoFile.getAbsolutePath());
                crop.putExtra("key_avatar_type", mAvatarType);
                startActivity(crop);
            }
        }
        // Finishes on success, cancel or failure alike, and a started crop screen carries on by
        // itself.
        finish();
    }

    private void copy(Uri from, File to) {
        try (InputStream in = getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // The loop stops at end of stream (-1). A null stream from the resolver copies nothing
            // and leaves an empty file, which onActivityResult then skips.
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            JlglLog.logWarnWithThrowable(TAG, "picture not read", e);
            // Removes the partial file so that onActivityResult sees length 0 and skips the crop.
            to.delete();
        }
    }
}
