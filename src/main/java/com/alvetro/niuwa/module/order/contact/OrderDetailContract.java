/*
 * Pairs the order detail view with its presenter. The presenter is set up from the fragment
 * arguments, queries the server, and hands the view either a detail record or an error.
 */
package com.alvetro.niuwa.module.order.contact;

import android.os.Bundle;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.OrderDetailTemplate;

public interface OrderDetailContract {

    interface View extends BaseView{
        void showData(OrderDetailTemplate.DataBean dataBean);
        void showError();
    }

    interface Presenter{
        void init(Bundle bundle);
        void requestServer();
    }
}
