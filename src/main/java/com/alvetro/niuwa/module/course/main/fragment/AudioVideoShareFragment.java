/*
 * Adapts the course completion share dialog to landscape. When the activity requests landscape, it
 * overrides the base layout hooks to make the dialog a fixed 290dp wide and give the top icon
 * three fifths of that width as its height. It also sets the share buttons to 45dp and tightens
 * text margins and sizes. In portrait it falls back to the base sizing. It supplies the subtitle
 * through getShareText and switches to a single Weibo button when only Weibo is installed.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;

public class AudioVideoShareFragment extends CourseCompleteShareFragment {
    public static final String FRAGMENT_TAG = AudioVideoShareFragment.class.getCanonicalName();

    /**
     * Read from application resources when the instance is built; setShareText can replace it
     * before onCreateView, where the base class reads getShareText for the subtitle.
     */
    private String shareText = MyApplication.getInstance().getResources().getString(R.string.share_dialog_title);

    /**
     * Dialog width in pixels, computed once from 290dp when the class loads.
     */
    public static final int POP_WIDth = DensityUtils.dp2px(290);

    public static AudioVideoShareFragment findOrCreateFragment(FragmentManager fm) {
        AudioVideoShareFragment f = (AudioVideoShareFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (f == null) {
            f = new AudioVideoShareFragment();
        }
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By default the grouped share buttons are shown and both single-button variants are
        // hidden.
        mSocialGroup.setVisibility(View.VISIBLE);
        mSingleSocialPengyouquan.setVisibility(View.GONE);
        mSingleSocialWeiBo.setVisibility(View.GONE);

        // 无微信情况下的处理
        if (!com.alvetro.niuwa.common.util.AppInstallChecker.getInstance().isWeChatInstalled() && com.alvetro.niuwa.common.util.AppInstallChecker.getInstance().isWeiboInstalled()) {
            mSocialGroup.setVisibility(View.GONE);
            mSingleSocialPengyouquan.setVisibility(View.GONE);
            mSingleSocialWeiBo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the base onCreateView right after the icon ratio is set; in portrait the icon is
     * left untouched.
     */
    @Override
    protected void setRoundImageViewHeihtWidth() {
        // 横屏时按弹窗宽度设置图标高度
        if (isOrientationLandScape()) {
            ViewGroup.LayoutParams params = mCourseCompleteIcon.getLayoutParams();
            // A view with no params yet gets new LinearLayout params, so the height can still be
            // applied.
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.height = getRoundImageHeight();
            mCourseCompleteIcon.setLayoutParams(params);
        }
    }

    private int getRoundImageHeight() {
        // At density 2, POP_WIDth is 580px, so the height is 580 * 3 / 5 = 348px.
        return POP_WIDth * 3 / 5;
    }

    /**
     * Runs from the base onStart, after onCreateView has bound every view this method edits.
     */
    @Override
    protected void setWidthHeight() {
        // 横屏适配
        if (isOrientationLandScape()) {
            relayoutShareBtn();
            relayoutText();

            int dialogWidth = POP_WIDth;
            // The sizes come from dimension resources in pixels, so they are applied with
            // COMPLEX_UNIT_PX rather than scaled units.
            mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.content_normal_size));
            mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.content_small_size));
            Window window = getDialog().getWindow();
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        } else {
            super.setWidthHeight();
        }
    }

    /**
     * The casts assume both text views sit in a LinearLayout; the existing params objects are
     * edited in place.
     */
    private void relayoutText() {
        if (mTitleTxt != null) {
            LinearLayout.LayoutParams titleLP = (LinearLayout.LayoutParams) mTitleTxt.getLayoutParams();
            if (titleLP != null) {
                titleLP.bottomMargin = DensityUtils.dp2px(5);
            }
        }

        if (mSubTitle != null) {
            LinearLayout.LayoutParams subLP = (LinearLayout.LayoutParams) mSubTitle.getLayoutParams();
            if (subLP != null) {
                subLP.bottomMargin = DensityUtils.dp2px(5);
            }
        }
    }

    /**
     * Each share button that exists and already has params gets a 45dp height.
     */
    private void relayoutShareBtn() {
        if (mPengYouQuanContainer != null) {
            ViewGroup.LayoutParams params = mPengYouQuanContainer.getLayoutParams();
            if (params != null)
                params.height = DensityUtils.dp2px(45);
        }

        if (mWeiXinContainer != null) {
            ViewGroup.LayoutParams params = mWeiXinContainer.getLayoutParams();
            if (params != null)
                params.height = DensityUtils.dp2px(45);
        }

        if (mWeiBoBtn != null) {
            ViewGroup.LayoutParams params = mWeiBoBtn.getLayoutParams();
            if (params != null)
                params.height = DensityUtils.dp2px(45);
        }
    }

    @Override
    protected String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    private boolean isOrientationPortrait() {
        FragmentActivity activity = getActivity();
        if (activity == null) return false;
        return getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Compares the orientation the activity requested, not the current screen, so only an exact
     * SCREEN_ORIENTATION_LANDSCAPE request counts. A detached fragment counts as not landscape.
     */
    private boolean isOrientationLandScape() {
        FragmentActivity activity = getActivity();
        if (activity == null) return false;
        return getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
