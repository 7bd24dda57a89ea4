package com.alvetro.niuwa.common.base;

import android.content.Context;

/**
 * A fragment with a presenter: the presenter is created and bound to {@link #getUi()} when the
 * fragment attaches, and unbound when it detaches.
 */
public abstract class BaseMvpFragment<T extends BasePresenter<U>, U extends BaseUI> extends BaseFragment {

    private T mPresenter;

    protected abstract T createPresenter();

    protected abstract U getUi();

    public T getPresenter() {
        return mPresenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPresenter = createPresenter();
        mPresenter.onAttachUi(getUi(), getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPresenter.onDetachUi(getUi());
    }
}
