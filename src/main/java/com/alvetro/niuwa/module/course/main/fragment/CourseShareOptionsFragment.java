/*
 * Shows a full-width sheet at the bottom of the screen with two share choices and a cancel entry,
 * and reports the chosen option to an OptionChoiceInterface that the caller sets. Callers get the
 * instance through findOrCreateFragment, configure it with setOptionChoiceInterface and
 * setShareText, then call show. The COURSE_SHARE argument is read in onCreate and decides whether
 * the course-share entry is visible. Every click closes the sheet, and the report choice carries a
 * flag derived from the share text.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;

public class CourseShareOptionsFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "CourseShareOptionsFragment";
    public static final String FRAGMENT_TAG = CourseShareOptionsFragment.class.getCanonicalName();

    /**
     * Callback for the sheet's two share entries; the cancel entry reports nothing through it.
     */
    public interface OptionChoiceInterface {
        void onCourseShareChosen();
        void onCourseReportShareChosen(boolean isUnitReportShare);
    }

    /**
     * Set by show and cleared in onDismiss. commitAllowingStateLoss runs the transaction later, so
     * isAdded stays false until then, and this flag blocks a second add during that gap.
     */
    private boolean isShowing = false;

    TextView mCourseShareBtn;
    TextView mCourseReportShareBtn;

    private String mShareText;

    /**
     * Stays true when the fragment has no arguments, so the course-share entry shows by default.
     */
    private boolean mIsShowShareCourse = true;

    /**
     * Reuses the instance already registered under FRAGMENT_TAG so the same sheet is not added
     * twice. A newly created instance has no arguments.
     */
    public static CourseShareOptionsFragment findOrCreateFragment(FragmentManager fm) {
        CourseShareOptionsFragment f = (CourseShareOptionsFragment)fm.findFragmentByTag(FRAGMENT_TAG);
        if (f == null) {
            f = new CourseShareOptionsFragment();
        }
        return f;
    }
    
    OptionChoiceInterface mOptionChoiceInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments();
    }

    private void handleArguments() {
        if (getArguments()!=null) {
            // getBoolean returns false when the key is absent, so an arguments Bundle without
            // COURSE_SHARE hides the course-share entry.
            mIsShowShareCourse = getArguments().getBoolean("COURSE_SHARE");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must run before super.onCreateDialog, because that call builds the dialog with
        // the theme chosen here.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        int width = DeviceUtil.getScreenWidth();
        // Done in onStart because the dialog window exists by then. The window spans the screen
        // width, wraps its content height and is pinned to the bottom.
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * A null manager is ignored. An IllegalStateException from the transaction is logged and not
     * rethrown.
     */
    public void show(FragmentManager fragmentManager) {
        if (fragmentManager==null) {return;}
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (!isShowing&&!isAdded()) {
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
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_course_share_options, container, false);
        mCourseShareBtn = (TextView)view.findViewById(R.id.share_course);
        mCourseShareBtn.setVisibility(mIsShowShareCourse ? View.VISIBLE:View.GONE);
        mCourseReportShareBtn = (TextView)view.findViewById(R.id.share_course_report);
        // Text set after the view is built does not reach this label, but isUnitShareReport still
        // reads the latest value at click time.
        if (!TextUtils.isEmpty(mShareText)) {
            mCourseReportShareBtn.setText(mShareText);
        }
        mCourseShareBtn.setOnClickListener(this);
        mCourseReportShareBtn.setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_course:
                if (mOptionChoiceInterface!=null) {
                    mOptionChoiceInterface.onCourseShareChosen();
                }
                break;
            case R.id.share_course_report:
                if (mOptionChoiceInterface!=null) {
                    // The flag is computed at click time from mShareText; a null or empty text
                    // gives false.
                    mOptionChoiceInterface.onCourseReportShareChosen(isUnitShareReport());
                }
                break;
        }
        // Runs for every click, including share_cancel, which has no case above. The isAdded check
        // skips dismissal when the sheet is no longer attached.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public CourseShareOptionsFragment setOptionChoiceInterface(OptionChoiceInterface optionChoiceInterface) {
        this.mOptionChoiceInterface = optionChoiceInterface;
        return this;
    }

    public void setShareText(String text) {
        this.mShareText = text;
    }

    /**
     * Returns true only when the share text equals the fixed label below, ignoring case. Null or
     * empty text returns false before the comparison is made.
     */
    public boolean isUnitShareReport() {
        if (TextUtils.isEmpty(mShareText)) return false;
        return mShareText.equalsIgnoreCase("分享单元报告");
    }
}
