/*
 * View side of the daily-feed presenter. It receives the outcomes of a refresh and of each
 * load-more page, and it supplies the subscription set that holds requests in flight.
 */
package com.alvetro.niuwa.module.discovery.presenter;

import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;
import com.alvetro.niuwa.logic.network.json.HotSubjectTemplete;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public interface DailyView {

    void onRefreshingNew();

    void onRefreshNewFailed();

    /**
     * Refresh success hands over the post list and the banner data together.
     */
    void onRefreshNewSuccess(ArrayList<HotSubjectTemplete.Data> d, DailyDataTemplate banner);

    void onLoadingMore();

    void onLoadMoreFailed();

    void onLoadMoreSuccess(ArrayList<HotSubjectTemplete.Data> d);

    CompositeSubscription getSubscriptions();
}
