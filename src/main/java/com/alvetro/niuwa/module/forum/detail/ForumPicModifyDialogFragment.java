/*
 * Shows a centered dialog, four fifths of the screen wide, with change picture, delete picture and
 * close buttons. Change and delete call the ModifyPictureCallback and then dismiss; close only
 * dismisses. Cancelling with the back key or an outside touch finishes the host activity, unless
 * the dialog was opened through showButNoAutoFinish. show() uses the same isShowing and tag guard
 * as the floor-jump dialog.
 */
package com.alvetro.niuwa.module.forum.detail;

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
import android.widget.LinearLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.module.settings.listener.ModifyPictureCallback;

public class ForumPicModifyDialogFragment extends DialogFragment {

    public static final String TAG = ForumPicModifyDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = ForumPicModifyDialogFragment.class.getCanonicalName();

    public static ForumPicModifyDialogFragment findOrCreateFragment(FragmentManager fragmentManager) {
        ForumPicModifyDialogFragment videoTabDialogFragment = (ForumPicModifyDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (videoTabDialogFragment == null) {
            videoTabDialogFragment = new ForumPicModifyDialogFragment();
        }
        return videoTabDialogFragment;
    }

    /**
     * Used without a null check on change or delete, so setCallback must run before those buttons
     * can be tapped.
     */
    private ModifyPictureCallback mCallback;
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_change_picture) {
                mCallback.changePicture();
                dismissAllowingStateLoss();
            } else if (id == R.id.btn_delete_picture) {
                mCallback.deletePicture();
                dismissAllowingStateLoss();
            } else if (id == R.id.close_iv){
                dismissAllowingStateLoss();
            }
        }
    };
    /**
     * Once showButNoAutoFinish clears it, it is never set back, so later plain show calls on the
     * same instance also leave the activity open.
     */
    private boolean autoFinishActivity = true;

    public void showButNoAutoFinish(FragmentManager fragmentManager) {
        show(fragmentManager);
        autoFinishActivity = false;
    }

    /**
     * Called for the back key or an outside touch only; the dismissAllowingStateLoss calls in the
     * click listener do not pass through here, so the close button never finishes the activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (autoFinishActivity) {
            getActivity().finish();
        }
    }

    private boolean isShowing = false;

    /**
     * isShowing is set even when nothing was added, so a repeated call made before the transaction
     * executes does not add the fragment twice; onDismiss clears the flag again.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (!isShowing && !isAdded()) {
                fragmentTransaction.add(this, FRAGMENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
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
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        int width = DeviceUtil.getScreenWidth();
        // Integer division happens before the multiplication, e.g. a width of 1080 becomes 216 and
        // then 864, and 1084 also becomes 864.
        width = width/5*4;
        getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_modify_picture, container);
        View changeBtn = root.findViewById(R.id.btn_change_picture);
        changeBtn.setOnClickListener(mOnClickListener);
        View deleteBtn = root.findViewById(R.id.btn_delete_picture);
        deleteBtn.setOnClickListener(mOnClickListener);
        View cancelTv = root.findViewById(R.id.close_iv);
        cancelTv.setOnClickListener(mOnClickListener);

        return root;
    }

    public void setCallback(ModifyPictureCallback callback) {
        this.mCallback = callback;
    }
}
