/*
 * Shows a short-lived notice as a support DialogFragment that closes itself two seconds after its
 * activity is created. One instance is looked up per FragmentManager under a fixed tag: create and
 * findOrCreate reuse it, and showIfNotAdded adds it. The layout id and width ratio are saved in
 * the instance state and restored in onCreate. onStart sizes the window from a screen dimension
 * chosen in onCreate times the ratio, with a height of half the width.
 */
package com.alvetro.niuwa.common.widget;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;

public class NoticeDialogFragment extends DialogFragment {

    private static final String TAG = "f";

    /**
     * Fixed tag under which the instance is added and looked up.
     */
    private static final String FRAGMENT_TAG = NoticeDialogFragment.class.getCanonicalName();

    private static final String KEY_LAYOUT_ID = "layout_id";

    private static final String KEY_WIDTH_RATIO = "width_ratio";

    /**
     * Fraction of the chosen screen dimension used as the dialog width. It is 0.3 unless set.
     */
    private double widthRatio = 0.3;

    private int layoutId;

    private View contentView;

    /**
     * Screen width when landscape is requested, otherwise screen height. It is measured in
     * onCreate.
     */
    private int screenSize;

    /**
     * 通过layout id 构造notice dialog fragment
     *
     * @param frManager fragment manager
     * @param resId layout resource id
     * @param widthHeightRatio 宽度占屏幕尺寸的比例
     *
     * @return notice dialog fragment
     */
    public static NoticeDialogFragment create(FragmentManager frManager, int resId, double widthHeightRatio) {
        // An existing fragment is returned as it is, without applying resId or the ratio.
        NoticeDialogFragment dfr = (NoticeDialogFragment) frManager.findFragmentByTag(FRAGMENT_TAG);
        if (dfr == null) {
            dfr = new NoticeDialogFragment();
            dfr.setLayoutId(resId);
            dfr.setWidthRatio(widthHeightRatio);
        }
        return dfr;
    }

    /**
     * 查找已有的或新建notice dialog fragment
     *
     * @param frManager fragment manager
     *
     * @return notice dialog fragment
     */

    public static NoticeDialogFragment findOrCreate(FragmentManager frManager) {
        NoticeDialogFragment dfr = (NoticeDialogFragment) frManager.findFragmentByTag(FRAGMENT_TAG);
        // A new instance has layoutId 0, so onCreateView falls back to layout_notice.
        return dfr == null ? new NoticeDialogFragment() : dfr;
    }


    /**
     * 显示dialog fragment
     *
     * @param manager fragment manager
     */

    public void showIfNotAdded(FragmentManager manager) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            if (!this.isAdded()) {
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, but the add can then be lost if that state is restored.
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            // beginTransaction or the commit can throw IllegalStateException. It is only logged,
            // and the notice is not shown.
            JlglLog.logWarnWithThrowable(TAG, "ise", e);
        }
    }

    /**
     * 通过layout id 设置item layout
     *
     * @param layoutId
     */

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAYOUT_ID, layoutId);
        outState.putDouble(KEY_WIDTH_RATIO, widthRatio);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved values take priority, because after recreation the fields start again at 0 and
            // 0.3 and the setters are not re-run.
            layoutId = savedInstanceState.getInt(KEY_LAYOUT_ID, layoutId);
            widthRatio = savedInstanceState.getDouble(KEY_WIDTH_RATIO, widthRatio);
        }
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        // Only an explicit SCREEN_ORIENTATION_LANDSCAPE request picks the width. Any other
        // requested value, including unspecified, uses the height.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenSize = DeviceUtil.getScreenWidth();
        } else {
            screenSize = DeviceUtil.getScreenHeight();
        }
    }

    @Override public void onStart() {
        super.onStart();
        getDialog().getWindow().setGravity(Gravity.CENTER);

        getDialog().setCanceledOnTouchOutside(true);

        int dialogWidth = 0;
        if (getActivity() != null) {
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                dialogWidth = (int) (screenSize * widthRatio);
            } else {
                dialogWidth = (int) (screenSize * widthRatio);
            }
        } else {
            dialogWidth = (int) (screenSize * widthRatio);
        }
        // The height is half the width: with a 1920-pixel dimension and ratio 0.3, the window is
        // 576 by 288.
        getDialog().getWindow().setLayout(dialogWidth, dialogWidth / 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (layoutId > 0) {
            // A layoutId above zero is inflated. Zero or a negative value selects layout_notice.
            contentView = inflater.inflate(layoutId, container);
        } else {
            contentView = inflater.inflate(R.layout.layout_notice, container);
        }

        return contentView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Closes the notice 2000 ms later. The check skips this when the dialog is gone or not
        // showing, and the state-loss variant does not throw if the state was already saved.
        contentView.postDelayed(new Runnable() {
            @Override public void run() {
                if (getDialog() != null && getDialog().isShowing()) {
                    dismissAllowingStateLoss();
                }
            }
        }, 1000 * 2);
    }
}
