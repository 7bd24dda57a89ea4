/*
 * Pairs an order screen's view and presenter. The presenter is set up with the launching intent
 * and a subscription holder, then queries the server and tells the view to load a shop web page or
 * an error page.
 */
package com.alvetro.niuwa.module.order.contact;

import android.content.Intent;

import com.alvetro.niuwa.common.base.BaseView;

import rx.subscriptions.CompositeSubscription;

public interface OrderContract {

    interface View extends BaseView{
        void loadYzH5Fragment(String url);
        void loadYzH5ErrorPage();
    }

    interface Presenter{
        void init(Intent intent, CompositeSubscription subscription);
        void requestServer();
        void onPageSelected(int position);
    }
}
