/*
 * Pairs the order list view with its presenter. Each refreshNew or loadMore ends in a success
 * callback that carries the fetched page or in a failure callback, and the view then replaces or
 * appends its rows.
 */
package com.alvetro.niuwa.module.order.contact;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.OrderListTemplate;

public interface OrderListContract{

    interface View extends BaseView {
        void onRefreshNewSuccess(OrderListTemplate orderListTemplate);
        void onRefreshNewFailed();

        void onLoadMoreSuccess(OrderListTemplate orderListTemplate);
        void onLoadMoreFailed();
    }

    interface Presenter{
        void requestQualityStoryLesson();
        void refreshNew();
        void loadMore();
        void onCreate();
    }

}
