/*
 * Shows four forum sorting options in a full-width sheet pinned to the top of the screen, and
 * passes the tapped option to a SortListener. A caller gets the instance from
 * findOrCreateFragment, sets the sort type, floor total and listener, and then calls show.
 * onCreateView reads sortType once to mark the current option, so setSortType must be called
 * before the view is built. A tap calls the matching listener method, or for jump opens
 * ForumJumpFlrDlg with the same listener and floor total, and then dismisses this dialog.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.module.forum.detail.listener.SortListener;

public class ForumSortingDlg extends DialogFragment {
    private static final String TAG = "ForumSortingDlg";
    /**
     * The same tag is used to add the dialog in show and to look it up in findOrCreateFragment, so
     * a lookup returns the instance that show attached.
     */
    private static final String FRAGMENT_TAG = ForumSortingDlg.class.getCanonicalName();

    private TextView sortTypeNew;
    private TextView sortTypeOld;
    private TextView sortTypeRoot;
    private TextView sortTypeJump;

    private SortListener listener;
    /**
     * This class only reads the floor count when it hands it to the jump dialog.
     */
    private int totalFlr;

    /**
     * Each handled id calls into listener, so setListener must run before the user can tap an
     * option.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sort_type_new_tv: {
                    listener.onSortNew();
                    break;
                }
                case R.id.sort_type_root_only_tv: {
                    listener.onOnlyShowRoot();
                    break;
                }
                case R.id.sort_type_old_tv: {
                    listener.onSortOld();
                    break;
                }
                case R.id.sort_type_jump_tv: {
                    // The jump dialog is fetched through its own lookup, so an instance that is
                    // already registered is reused instead of being stacked.
                    ForumJumpFlrDlg dg = ForumJumpFlrDlg.findOrCreateFragment(getFragmentManager());
                    dg.setListener(listener);
                    dg.setTotalFlr(totalFlr);
                    dg.show(getFragmentManager());
                    break;
                }
            }
            // Runs after every click, including ids the switch does not match. Allowing state loss
            // lets the dismissal go ahead even after the activity has saved its state.
            dismissAllowingStateLoss();
        }
    };

    /**
     * Reuses the fragment registered under FRAGMENT_TAG. A new instance is not attached until show
     * adds it.
     */
    public static ForumSortingDlg findOrCreateFragment(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            return new ForumSortingDlg();
        }

        return (ForumSortingDlg) fragment;
    }

    /**
     * ForumDetailFragment's SORTING_NEW, SORTING_OLD, SORTING_OWNER_ONLY and SORTING_JUMP select
     * new, old, root-only and jump, as mapped in changeTextColor. Any other value leaves every
     * option unselected.
     */
    private int sortType = ForumDetailFragment.SORTING_NEW;
    /**
     * commitAllowingStateLoss runs asynchronously, so isAdded stays false until the transaction
     * executes. This flag stops a second show in that gap from adding the fragment twice.
     */
    private boolean isShowing = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag on dismiss, including an outside-touch cancel, lets a later show add
        // the dialog again.
        isShowing = false;
    }

    public void setSortType(int type) {
        sortType = type;
    }

    public void setTotalFlr(int total) {
        totalFlr = total;
    }

    public void setListener(SortListener l) {
        listener = l;
    }

    /**
     * Adds the dialog only when it is neither flagged nor added, and otherwise just keeps the flag
     * set. An IllegalStateException from the transaction is logged and the method returns.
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
        setStyle(STYLE_NO_TITLE, R.style.FullScreenBottomUpDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        int width = DeviceUtil.getScreenWidth();
        // The window is given the screen width in pixels, wraps its content height and is anchored
        // to the top edge.
        getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.TOP);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dg = super.onCreateDialog(savedInstanceState);
        // The exit and enter animations come from a style resource that is set on the window
        // attributes before the dialog is shown.
        dg.getWindow().getAttributes().windowAnimations = R.style.FullScreenTopDownDialogStyle;
        return dg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.forum_sort_dialog_layout, container);
        sortTypeNew = (TextView) contentView.findViewById(R.id.sort_type_new_tv);
        sortTypeNew.setOnClickListener(mOnClickListener);

        sortTypeOld = (TextView) contentView.findViewById(R.id.sort_type_old_tv);
        sortTypeOld.setOnClickListener(mOnClickListener);

        sortTypeRoot = (TextView) contentView.findViewById(R.id.sort_type_root_only_tv);
        sortTypeRoot.setOnClickListener(mOnClickListener);

        sortTypeJump = (TextView) contentView.findViewById(R.id.sort_type_jump_tv);
        sortTypeJump.setOnClickListener(mOnClickListener);

        // The selection is applied only here, so calling setSortType after the view exists does
        // not update the marks.
        changeTextColor(sortType);
        return contentView;
    }

    /**
     * Exactly one option ends up selected for each of the four sorting types.
     */
    private void changeTextColor(int type) {
        switch (type) {
            case ForumDetailFragment.SORTING_OLD: {
                sortTypeNew.setSelected(false);
                sortTypeOld.setSelected(true);
                sortTypeRoot.setSelected(false);
                sortTypeJump.setSelected(false);
                break;
            }
            case ForumDetailFragment.SORTING_NEW: {
                sortTypeNew.setSelected(true);
                sortTypeOld.setSelected(false);
                sortTypeRoot.setSelected(false);
                sortTypeJump.setSelected(false);
                break;
            }
            case ForumDetailFragment.SORTING_OWNER_ONLY: {

                sortTypeNew.setSelected(false);
                sortTypeOld.setSelected(false);
                sortTypeRoot.setSelected(true);
                sortTypeJump.setSelected(false);
                break;
             }
            case ForumDetailFragment.SORTING_JUMP: {
                sortTypeNew.setSelected(false);
                sortTypeOld.setSelected(false);
                sortTypeRoot.setSelected(false);
                sortTypeJump.setSelected(true);
                break;
            }
        }
    }
}
