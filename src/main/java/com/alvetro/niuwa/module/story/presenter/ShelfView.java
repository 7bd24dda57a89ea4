/*
 * Callbacks through which ShelfPresenter reports refresh and load-more results. It also exposes
 * the CompositeSubscription where the presenter registers each request, so the implementer can
 * cancel them.
 */
package com.alvetro.niuwa.module.story.presenter;

import com.alvetro.niuwa.module.story.data.json.ShelfContent;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public interface ShelfView {
    void onRefreshNewSuccess(ArrayList<ShelfContent.DataPart> data);
    void onRefreshNewFail();
    void onLoadMoreSuccess(ArrayList<ShelfContent.DataPart> data);
    void onLoadMoreFail();
    CompositeSubscription getSubscriptions();
}
