/*
 * Shows a dialog with three options, take a photo, pick from the album, or cancel, at four fifths
 * of the screen width. The host activity must implement ChooseOrTakePhotoCallback; onAttach casts
 * it and throws otherwise. Each photo option first asks for its runtime permission and passes the
 * matching callback as the action for a grant. Any tap dismisses the dialog. show() and the
 * isShowing flag keep repeated calls from adding the same fragment twice.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;
import com.yanzhenjie.permission.Action;

import java.util.List;

public class PhotoDialogFragment extends DialogFragment {
    public static final String TAG = "PhotoDialogFragment";
    private static final String FRAGMENT_TAG = PhotoDialogFragment.class.getCanonicalName();

    private ChooseOrTakePhotoCallback mCallback;
    private boolean isShowing = false;

    /**
     * Reuses an instance already registered under FRAGMENT_TAG, otherwise creates one that show()
     * will add.
     */
    public static PhotoDialogFragment findOrCreateFragment(FragmentManager fragmentManager) {
        PhotoDialogFragment fragment =
                (PhotoDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        return fragment == null ? new PhotoDialogFragment() : fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag here lets a later show() add the dialog again.
        isShowing = false;
    }

    /**
     * The fragment is added only when it is neither flagged as showing nor already added.
     * Committing with state loss lets this run after the host has saved its state, and an
     * IllegalStateException is logged, not thrown. isShowing is set even when no add happened.
     */
    public void show(FragmentManager manager) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            if (!isShowing && !isAdded()) {
                transaction.add(this, FRAGMENT_TAG);
                transaction.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "ise", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Integer division comes first, so a 1080-pixel-wide screen gives 1080/5*4 = 864.
        int sw = DeviceUtil.getScreenWidth() / 5 * 4;
        getDialog().getWindow().setLayout(sw, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.choose_or_take_photo_layout, container);
        contentView.findViewById(R.id.take_photo).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.album_choose_photo).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(mOnClickListener);

        return contentView;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_photo:
                    PermissionUtilsKt.checkPermission(PhotoDialogFragment.this, getActivity(), Manifest.permission.CAMERA, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // Runs only if the camera permission check calls this action; no
                            // denial action is passed.
                            mCallback.takePhoto();
                        }
                    }, null);
                    break;
                case R.id.album_choose_photo:
                    PermissionUtilsKt.checkPermission(PhotoDialogFragment.this, getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            mCallback.chooseFromAlbum();
                        }
                    }, null);
                    break;
            }
            // Runs on every click, including cancel, right after a permission check starts, so the
            // callback may fire after the dialog is gone.
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Stores the host as the callback. A host that does not implement the interface fails
            // here, with a message naming the activity.
            mCallback = (ChooseOrTakePhotoCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChooseOrTakePhotoCallback");
        }
    }
}
