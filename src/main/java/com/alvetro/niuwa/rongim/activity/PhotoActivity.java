/*
 * Shows a full-size chat image in RongCloud's PhotoFragment and lets the user save it. onCreate
 * wires the save and back buttons and a long press that opens PhotoMenuDialog, then finds the
 * fragment and loads the intent's "photo" and "thumbnail" URIs. The fragment's download callback
 * sets downloadedUri, which savePhoto needs before it copies that file into RongCloud/Image on
 * external storage.
 */
package com.alvetro.niuwa.rongim.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.services.SystemMsgService;

import io.rong.imkit.tools.PhotoFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 查看大图页面. 用于融云的查看大图
 */

public class PhotoActivity extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener, PhotoMenuDialog.ImageSaveListener{
    PhotoFragment photoFragment;
    Uri photoUri;
    /**
     * This stays null until the fragment reports a finished download, and savePhoto refuses to
     * copy while it is null.
     */
    Uri downloadedUri;

    public static final String KEY_SENDER_UID = "SENDER_UID";
    private String senderUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent!=null){
            senderUid = intent.getStringExtra(KEY_SENDER_UID);
        }
        setContentView(R.layout.de_ac_photo);
        findViewById(R.id.save_pic_tv).setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);

        if(senderUid!=null && senderUid.equals(UserManager.getInstance().getUserId())) {}

        //设置长按事件，弹出保存图片dialog
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.photo_container);
        // Relies on the photo_container layout having at least one child; only the first child
        // gets the long press.
        viewGroup.getChildAt(0).setOnLongClickListener(this);
        // Must run before loadPhoto, which calls initPhoto on the fragment that this sets.
        findPhotoFragment();
        loadPhoto();
    }

    /**
     * Streams oldPath into newPath in 1444-byte chunks, overwriting newPath, and copies nothing if
     * oldPath is missing. The nested finally blocks close both streams even when a read or write
     * throws.
     */
    public  void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()){ //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1444];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            bytesum += byteread; //字节数 文件大小
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        }  catch (Exception e) {
            SystemMsgService.showMessage("文件保存出错！");
            e.printStackTrace();
        }finally {
            SystemMsgService.showMessage("文件保存成功！");
        }

    }

    protected void findPhotoFragment() {
        // Assumes the first attached fragment is a PhotoFragment; an empty list throws
        // IndexOutOfBoundsException, and any other type throws ClassCastException.
        photoFragment =(PhotoFragment) getSupportFragmentManager().getFragments().get(0);
    }


    protected void loadPhoto()
    {
        Uri uri = getIntent().getParcelableExtra("photo");
        Uri thumbUri = getIntent().getParcelableExtra("thumbnail");

        photoUri = uri;

        // Without a photo URI nothing is loaded, so downloadedUri stays null and saving only shows
        // the still-downloading message.
        if(uri !=null )
        {
            photoFragment.initPhoto(uri, thumbUri, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri downloadUri) {
                    downloadedUri = downloadUri;
                }

                @Override
                public void onDownloadError() {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.save_pic_tv:
                savePhoto();
                break;
        }
    }

    private void savePhoto() {
        if(downloadedUri == null) {//未下载的
            SystemMsgService.showMessage("正在下载，请稍后保存！");
        } else {
            File directory = Environment.getExternalStorageDirectory();
            File downloadDirectory = new File(directory, "RongCloud/Image");
            if(!downloadDirectory.exists()) {
                downloadDirectory.mkdirs();
            }
            File sourceFile = new File(downloadedUri.getPath());
            // The target name is the cached file's name plus .jpg, e.g. a cached file abc becomes
            // RongCloud/Image/abc.jpg.
            String fileName = sourceFile.getName() + ".jpg";
            File destinationFile = new File(downloadDirectory.getAbsolutePath(), fileName);
            // An existing file with that name counts as already saved, so the same image is not
            // copied twice.
            if(destinationFile.exists()) {
                SystemMsgService.showMessage("文件保存成功!");
            } else {
                copyFile(sourceFile.getAbsolutePath(), destinationFile.getAbsolutePath());
            }
        }
    }

    /**
     * 保存图片dialog监听事件
     */
    @Override
    public void onImageSave() {
        // Going through performClick reuses onClick, so a save from the dialog gets the same
        // download check as the button.
        findViewById(R.id.save_pic_tv).performClick();
    }

    @Override
    public boolean onLongClick(View view) {
        PhotoMenuDialog.getInstance(getSupportFragmentManager()).setImageSaveListener(this).show(getSupportFragmentManager(), PhotoMenuDialog.TAG);
        // Returning false reports the long press as not consumed; the dialog is shown either way.
        return false;
    }
}
