/*
 * Lets the user take a photo or pick one from the album, and hands the choice to the host
 * activity, which onAttach requires to implement ChooseOrTakePhotoCallback. Each photo button
 * first goes through PermissionUtilsKt.checkPermission for the camera or the storage permission,
 * and only the action passed to it calls the callback and dismisses. Cancelling by the cancel
 * button, the back key or a touch outside finishes the host activity as well. show and onDismiss
 * keep the isShowing flag that stops the fragment from being added twice.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;
import com.yanzhenjie.permission.Action;

import java.util.List;

public class AvatarModifyDialogFragment extends DialogFragment {

    public static final String TAG = "AvatarModifyDialogFragment";
    private static final String FRAGMENT_TAG = AvatarModifyDialogFragment.class.getCanonicalName();

    private boolean isShowing = false;
    private ChooseOrTakePhotoCallback mCallback;

    /**
     * One listener serves all three buttons and branches on the view id. The two photo branches
     * dismiss only inside the permission action, so if that action never runs, the dialog stays
     * open.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.take_photo:
                    PermissionUtilsKt.checkPermission(AvatarModifyDialogFragment.this, getActivity(), Manifest.permission.CAMERA, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // mCallback was set in onAttach, so this relies on the dialog still
                            // being attached to the activity that implements the callback.
                            mCallback.takePhoto();
                            dismissAllowingStateLoss();
                        }
                    }, null);
                    break;
                case R.id.album_choose_photo:
                    PermissionUtilsKt.checkPermission(AvatarModifyDialogFragment.this, getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            mCallback.chooseFromAlbum();
                            dismissAllowingStateLoss();
                        }
                    }, null);
                    break;
                case R.id.cancel_btn:
                    // The host is finished explicitly because dismissing does not go through
                    // onCancel; the result is the same as cancelling with back or outside touch.
                    getActivity().finish();
                    dismissAllowingStateLoss();
                    break;
            }
        }
    };

    public AvatarModifyDialogFragment() {}

    public static AvatarModifyDialogFragment findOrCreateFragment(FragmentManager fm) {
        AvatarModifyDialogFragment frag = (AvatarModifyDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        return frag == null ? new AvatarModifyDialogFragment() : frag;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs for the back key or for a touch outside, which onStart enables; either one ends the
        // host activity too.
        getActivity().finish();
    }

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction trans = fm.beginTransaction();
            // isShowing covers the time before the asynchronous commit, when isAdded is still
            // false, so repeated calls add the fragment only once.
            if (!isShowing && !isAdded()) {
                trans.add(this, FRAGMENT_TAG);
                trans.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "ise", e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The division happens before the multiplication, so the remainder is dropped first: for
        // 1082 px, 1082 / 5 = 216 and 216 × 4 = 864 px.
        int dialogWidth = DeviceUtil.getScreenWidth() / 5 * 4;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_or_take_photo_layout, container);
        view.findViewById(R.id.take_photo).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.album_choose_photo).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.cancel_btn).setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        try {
            // A host without the interface fails here, at attach time, with a message naming the
            // activity, rather than at the first click.
            mCallback = (ChooseOrTakePhotoCallback) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(mActivity.toString() + " must implement "
                    + "ChooseOrTakePhotoCallback");
        }
    }
}
