package com.alvetro.niuwa.common.base;

import android.os.Bundle;

/**
 * An activity with a presenter: the presenter is created and bound to {@link #getUi()} before
 * the activity's own onCreate runs, and unbound when it is destroyed.
 */
public abstract class BaseMvpActivity<P extends BasePresenter<V>, V> extends BaseActivity {

    private P mPresenter;

    protected abstract P createPresenter();

    protected abstract V getUi();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        mPresenter.onAttachUi(getUi(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDetachUi(getUi());
    }
}
