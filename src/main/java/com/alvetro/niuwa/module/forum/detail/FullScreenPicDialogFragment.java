/*
 * Shows one remote picture in a full-screen dialog, resizes it to fit the container while keeping
 * its aspect ratio, and saves it to storage on request. findOrCreateFragment stores the URL in a
 * static field that onCreateView reads later, so it must be called before the view is built. The
 * image loader callbacks drive the progress bar and keep the loaded bitmap in bmp. The save icon
 * passes bmp to BitmapSaveTask, whose callback requests a media scan of the saved file and shows a
 * message. Tapping the picture or the background dismisses the dialog.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.BitmapSaveTask;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class FullScreenPicDialogFragment extends DialogFragment {
    public static final String TAG = "FullScreenPicDialogFragment";
    private static final String FRAGMENT_TAG = FullScreenPicDialogFragment.class.getCanonicalName();
    /**
     * Assigned to the inflated root so the shared click listener can recognise a background tap by
     * its id.
     */
    private static final int CONTAINER_ID = 0x001000;
    /**
     * Static, so the value is shared by every instance, and each findOrCreateFragment call
     * replaces it.
     */
    private static String mUrl;

    private RelativeLayout mContainer;

    private ImageView saveIcon;
    private CircleProgressBar mPD;

    /**
     * Set in onLoadingComplete and passed to the save task, which is told not to recycle it
     * because the ImageView still shows it.
     */
    private Bitmap bmp;

    private BitmapSaveTask.SaveCallback mCallback = new BitmapSaveTask.SaveCallback() {
        @Override
        public void onPreExecute() {
            // mPD is assigned by showProgressDialog when loading starts, before the save icon can
            // start a task.
            mPD.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String path, Uri uri, int result) {
            mPD.setVisibility(View.GONE);

            // The progress bar is hidden first. The method then stops if the fragment has been
            // detached, because getActivity would no longer give an activity.
            if (!isAdded()) return;
            // A result of 1 takes the success path: a media-scanner broadcast for the saved file
            // lets other apps see it, followed by the first message. Any other result shows the
            // second message.
            if (result == 1) {
                Uri fileUri = Uri.fromFile(new File(path));
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri);
                getActivity().sendBroadcast(scanIntent);
                SystemMsgService.showMessage("图片保存成功");
            } else {
                SystemMsgService.showMessage("图片保存失败");
            }

        }
    };

    public static FullScreenPicDialogFragment findOrCreateFragment(FragmentManager fm, String url) {
        // The URL is stored before the lookup, so an existing instance that is returned will also
        // use it the next time its view is created.
        mUrl = url;
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            return new FullScreenPicDialogFragment();
        }

        return (FullScreenPicDialogFragment) fragment;
    }

    View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on the background and a tap on the picture both close the dialog.
                case CONTAINER_ID:
                case R.id.image_big_iv: {
                    dismissAllowingStateLoss();
                    break;
                }
                case R.id.pic_save_icon: {

                    // The task needs the activity, so nothing starts once the fragment is
                    // detached.
                    if (!isAdded()) break;

                    BitmapSaveTask.SaveConfig config = new BitmapSaveTask.SaveConfig();
                    config.callback = mCallback;
                    config.recycleBitmap = false;
                    BitmapSaveTask task = new BitmapSaveTask(getActivity(), config);
                    // bmp stays null until onLoadingComplete has run. It goes in a Bitmap[]:
                    // doInBackground reads its parameters as one.
                    task.execute(new Bitmap[] {bmp});

                    break;
                }
            }
        }
    };

    /**
     * Guards show against a double add during the gap before the asynchronous commit runs.
     * onDismiss resets it.
     */
    private boolean isShowing = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    /**
     * Adds the dialog under FRAGMENT_TAG only when it is neither flagged nor already added. An
     * IllegalStateException is logged and the method returns.
     */
    public void show(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenPictureDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to fill the screen in both directions.
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mContainer = (RelativeLayout) inflater.inflate(R.layout.ful_screen_pic_view_layout, container);
        // Replaces the id from the layout, so the click switch must use CONTAINER_ID and not a
        // layout id.
        mContainer.setId(CONTAINER_ID);
        mContainer.setOnClickListener(mOnclickListener);

        saveIcon = (ImageView) mContainer.findViewById(R.id.pic_save_icon);
        saveIcon.setOnClickListener(mOnclickListener);

        /*
         * 图片加载完成后，按图片与容器的宽高比计算ImageView的宽高，使图片完整地显示在容器内
         */
        final ImageView view = (ImageView) mContainer.findViewById(R.id.image_big_iv);
        view.setOnClickListener(mOnclickListener);

        // A fixed query suffix is appended to the stored URL before loading.
        ImageLoader.getInstance().displayImage(mUrl + "?imageMogr2/thumbnail/450x", view,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View covertView) {
                        showProgressDialog();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View covertView, FailReason failReason) {
                        if (mPD != null) {
                            mPD.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View covertView, Bitmap loadedBitmap) {
                        // With no view or no bitmap, the method returns before bmp is set and the
                        // progress bar stays as it is.
                        if (covertView == null || loadedBitmap == null) return;

                        bmp = loadedBitmap;

                        // A picture from the memory cache comes while onCreateView runs, before the
                        // container is laid out; its sizing waits for the container's layout.
                        if (!ViewCompat.isLaidOut(mContainer)) {
                            // Reposting this same listener makes the whole method run again after
                            // layout. Each run checks isLaidOut again and defers until it is true.
                            final ImageLoadingListener listener = this;
                            mContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onLoadingComplete(imageUri, covertView, loadedBitmap);
                                }
                            });
                            return;
                        }

                        // 原始的宽高
                        int img_h = bmp.getHeight();
                        int img_w = bmp.getWidth();

                        mContainer.measure(0, 0);
                        // 容器的宽高
                        int parent_h = mContainer.getHeight();
                        int parent_w = mContainer.getWidth();

                        JlglLog.logDebug(TAG, "AddBabyDialogFragment bmp w, h = %d, %d", img_w, img_h);
                        JlglLog.logDebug(TAG, "AddBabyDialogFragment parent w, h = %d, %d", parent_w, parent_h);

                        int h = parent_h;
                        int w = parent_w;

                        // For example, an 800x600 image has a ratio of 1.333 and a 1080x1920
                        // container has 0.5625. The image is wider, so w stays 1080 and h becomes
                        // 810. A 600x1200 image has a ratio of 0.5, so h stays 1920 and w becomes
                        // 960.
                        float bmp_ratio = img_w / (float) img_h;
                        float display_ratio = parent_w / (float) parent_h;

                        JlglLog.logDebug(TAG, "AddBabyDialogFragment bmp_ratio, display_ratio = %f, %f", bmp_ratio, display_ratio);

                        // A relatively wider picture fills the width and a taller one fills the
                        // height. Equal ratios take the else branch, where w comes out at about
                        // parent_w.
                        if (bmp_ratio > display_ratio) {
                            h = (int) (parent_w / bmp_ratio);
                        } else {
                            w = (int) (parent_h * bmp_ratio);
                        }


                        // The cast relies on the picture's parent in the layout being a
                        // RelativeLayout.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) covertView.getLayoutParams();
                        params.width = w;
                        params.height = h;
                        covertView.setLayoutParams(params);

                        mPD.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View covertView) {
                        mPD.setVisibility(View.GONE);
                    }
                });

        return mContainer;
    }

    /**
     * Finds the progress bar once and caches it in mPD. onLoadingStarted calls this first, so the
     * later callbacks find mPD already set.
     */
    private void showProgressDialog() {
        if (mPD == null)
            mPD = (CircleProgressBar) mContainer.findViewById(R.id.m_progress_bar);
        mPD.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // Every dismiss call goes through dismissAllowingStateLoss, so dismissing after the
        // activity has saved its state does not throw.
        dismissAllowingStateLoss();
    }
}
