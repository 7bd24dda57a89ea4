/*
 * Lets the user open the avatar editor or the personal info settings, and sends users without a
 * mobile number through a phone step. A non-guest goes to settings at once, and if no mobile is on
 * file the phone completion screen is started on top of it. A guest without a mobile is sent to
 * the phone required step with startActivityForResult, and onActivityResult opens settings when
 * that step returns RESULT_OK. goToPersonalSetting is where settings is started in both paths.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.forum.detail.ForumJumpFlrDlg;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.register.PhoneInfoActivity;
import com.alvetro.niuwa.module.settings.AvatarActivity;
import com.alvetro.niuwa.module.settings.SettingsActivity;

/**
 * Sheet with an avatar entry and a personal info entry; every button closes it after its action
 * starts, except the phone step, which closes it once settings opens.
 */
public class ModifyPersonalInfoDialog extends DialogFragment {

    /**
     * Both tags come from ForumJumpFlrDlg's class, and lookup and add use the same one.
     */
    private static final String TAG = ForumJumpFlrDlg.class.getSimpleName();
    private static final String FRAGMENT_TAG = ForumJumpFlrDlg.class.getCanonicalName();

    private boolean isShowing = false;

    public static ModifyPersonalInfoDialog findOrCreateFragment(FragmentManager fm) {
        ModifyPersonalInfoDialog frag = (ModifyPersonalInfoDialog) fm.findFragmentByTag(FRAGMENT_TAG);
        return frag == null ? new ModifyPersonalInfoDialog() : frag;
    }

    public ModifyPersonalInfoDialog() {}

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.modify_personal_bg:
                    Intent intent = new Intent(getActivity(), AvatarActivity.class);
                    // The avatar editor is opened and the dialog is dismissed below without
                    // waiting for a result.
                    intent.putExtra("key_avatar_type", 4);
                    startActivity(intent);
                    break;
                case R.id.modify_info_tv:
                    // Nothing is started once the fragment is detached, since getActivity would be
                    // null; the dismiss still runs.
                    if (isAdded()) {
                        UserManager um = UserManager.getInstance();
                        if (!um.isGuest()) {
                            goToPersonalSetting();
                            // Settings is started first, so the phone completion screen ends up
                            // above it in the back stack.
                            if (!um.hasMobile())
                                startActivity(OnBoardingIntentHelper.makeIntentForPhoneInfoCompletion(getActivity()));
                        } else {
                            if (!um.hasMobile()) {
                                Intent intentForCellInfo = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(), R.string.phone_info_subtitle_register_for_profile_edit, "REGISTER_ADD_PERSONL_INFO");
                                // Started from the fragment so that the result comes back to this
                                // fragment's onActivityResult. The return skips the dismiss below
                                // so the fragment is still added when that result arrives.
                                startActivityForResult(intentForCellInfo, PhoneInfoActivity.REQUEST_CODE_MOBILE_REQUIRED);
                                return;
                            } else
                                goToPersonalSetting();
                        }
                    }
                    break;
                case R.id.cancel_btn:
                    break;
            }
            dismissAllowingStateLoss();
        }
    };

    private void goToPersonalSetting() {
        Intent intentToSettings = new Intent(getActivity(), SettingsActivity.class);
        intentToSettings.putExtra("SETTING_TYPE", 4097);
        startActivity(intentToSettings);
        // overridePendingTransition has to come after startActivity to apply to it; settings
        // slides in from the right while the current screen slides out to the left.
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction trans = fm.beginTransaction();
            // isShowing covers the time before the asynchronous commit, when isAdded is still
            // false, so a double call adds one fragment.
            if (!isShowing && !isAdded()) {
                trans.add(this, FRAGMENT_TAG);
                trans.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "IllegalStateException", ise);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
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

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The animation is set on the attributes object returned by getAttributes, before the
        // dialog is shown.
        params.windowAnimations = R.style.FullScreenDialog;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.modify_baby_dlg_layout, container);
        layout.findViewById(R.id.modify_personal_bg).setOnClickListener(mOnClickListener);
        layout.findViewById(R.id.modify_info_tv).setOnClickListener(mOnClickListener);
        layout.findViewById(R.id.cancel_btn).setOnClickListener(mOnClickListener);
        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the dialog open and settings unopened.
        if (resultCode == Activity.RESULT_OK && requestCode == PhoneInfoActivity.REQUEST_CODE_MOBILE_REQUIRED) {
            goToPersonalSetting();
            // The dismiss happens here because the phone branch returned before the click
            // listener's dismiss.
            dismissAllowingStateLoss();
        }
    }
}
