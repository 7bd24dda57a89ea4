/*
 * Builds a share screen on top of CourseCompleteShareFragment and reuses an instance found by tag
 * before making a new one. After the base view is built, it hides the grouped social buttons and
 * the single Weibo button, and shows the single Weibo button instead only when WeChat is missing
 * but Weibo is installed. The share text comes from a string resource, and the URL is whatever the
 * caller last passed to setDirectShareUrl.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;

public class UnitShareFragment extends CourseCompleteShareFragment {
    public static final String FRAGMENT_TAG = UnitShareFragment.class.getCanonicalName();

    private String mDirectShareUrl;

    public UnitShareFragment() {
    }

    /**
     * Returns the instance registered under FRAGMENT_TAG, or a new unadded one; the caller must
     * add it with that tag so later lookups find it.
     */
    public static UnitShareFragment findOrCreateFragment(FragmentManager fm) {
        UnitShareFragment fragment = (UnitShareFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new UnitShareFragment();
        }
        return fragment;
    }

    @Override
    public void reportLessonReportShareDialog() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSocialGroup.setVisibility(View.GONE);
        mSingleSocialPengyouquan.setVisibility(View.VISIBLE);
        mSingleSocialWeiBo.setVisibility(View.GONE);
        // If neither app is installed, this test fails and the pengyouquan button stays shown.
        if (!AppInstallChecker.getInstance().isWeChatInstalled() &&
                AppInstallChecker.getInstance().isWeiboInstalled()) {
            mSocialGroup.setVisibility(View.GONE);
            mSingleSocialPengyouquan.setVisibility(View.GONE);
            mSingleSocialWeiBo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClickShareWeiBo() {

    }

    @Override
    protected String getShareText() {
        return getString(R.string.share_unit_unlock_tips);
    }

    @Override
    protected String getShareUrl() {
        // Null until setDirectShareUrl has been called.
        return mDirectShareUrl;
    }

    public void setDirectShareUrl(String directShareUrl) {
        mDirectShareUrl = directShareUrl;
    }
}
