/*
 * Shows the WeChat binding fragment in a single container. After recreation it reuses the instance
 * the FragmentManager holds under WxBindFragment.FRAGMENT_TAG, and otherwise it adds a new one.
 */
package com.alvetro.niuwa.module.onboading;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.onboading.fragment.WxBindFragment;

public class WxBindActivity extends BaseActivity {

    private WxBindFragment mBindWxFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_bind);
        FragmentManager manager = getSupportFragmentManager();
        // The lookup tag matches the tag used by add below, so a restored fragment is found and
        // only shown rather than added twice.
        mBindWxFragment = (WxBindFragment) manager.findFragmentByTag(WxBindFragment.FRAGMENT_TAG);
        if (mBindWxFragment == null) {
            mBindWxFragment = new WxBindFragment();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (!mBindWxFragment.isAdded()) {
            transaction.add(R.id.main_fragment_container, mBindWxFragment, WxBindFragment.FRAGMENT_TAG);
        } else {
            transaction.show(mBindWxFragment);
        }
        // commitAllowingStateLoss lets the transaction commit even after the state was saved, with
        // the risk that it is not restored.
        transaction.commitAllowingStateLoss();
    }
}
