/*
 * Builds a share screen on CourseCompleteShareFragment with the same button logic as the unit
 * share screen: the single pengyouquan button by default, or the single Weibo button when WeChat
 * is absent and Weibo is present. It differs in its share text, a hard-coded Chinese literal
 * rather than a string resource. The share URL is set by the caller through setDirectShareUrl.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alvetro.niuwa.common.util.AppInstallChecker;

public class WeiKeShareFragment extends CourseCompleteShareFragment {

    public static final String FRAGMENT_TAG = WeiKeShareFragment.class.getCanonicalName();

    private String mDirectShareUrl;

    public WeiKeShareFragment() {
    }

    /**
     * Finds the fragment already registered under FRAGMENT_TAG or creates a new one that the
     * caller still has to add with that tag.
     */
    public static WeiKeShareFragment findOrCreateFragment(FragmentManager fm) {
        WeiKeShareFragment fragment = (WeiKeShareFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new WeiKeShareFragment();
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
        // If both apps are missing, the pengyouquan button is left visible.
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
    protected String getShareUrl() {
        // Returns the last value given to setDirectShareUrl, or null if it was never set.
        return mDirectShareUrl;
    }

    public void setDirectShareUrl(String directShareUrl) {
        mDirectShareUrl = directShareUrl;
    }

    @Override
    protected String getShareText() {
        return "分享成功即可免费获得本节微课内容";
    }

}
