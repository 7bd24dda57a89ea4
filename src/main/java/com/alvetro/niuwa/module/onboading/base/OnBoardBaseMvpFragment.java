/*
 * Base class for onboarding fragments. It holds an RxJava CompositeSubscription that is re-fetched
 * through RxUtils.getOrCreateCompositeSubscription on each getSubscriptions() call and in
 * onResume, and released with unsubscribeQuietly in onDestroy. In onAttach it keeps the host
 * Context as the step-switching callback when the host implements IOnBoardingCallBack.
 */
package com.alvetro.niuwa.module.onboading.base;

import android.content.Context;

import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.module.onboading.callback.IOnBoardingCallBack;

public abstract class OnBoardBaseMvpFragment<T extends BasePresenter<U>, U extends BaseView> extends BaseMvpFragment<T , U> {

    protected rx.subscriptions.CompositeSubscription mSubscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Stays null when the attaching Context does not implement IOnBoardingCallBack, so subclasses
     * check getCallBack() before calling it.
     */
    private IOnBoardingCallBack mCallBack;

    public rx.subscriptions.CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
        return mSubscriptions;
    }

    public IOnBoardingCallBack getCallBack() {
        return mCallBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxUtils.unsubscribeQuietly(mSubscriptions);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IOnBoardingCallBack) {
            mCallBack = (IOnBoardingCallBack) context;
        }
    }
}
