/*
 * Contract between a unit screen and UnitPresenter: the presenter pushes request results and
 * report triggers through it and reads back the selected course index and the
 * CompositeSubscription its requests join.
 */
package com.alvetro.niuwa.module.unit.presenter;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.RecommendCoursePopTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;

import rx.subscriptions.CompositeSubscription;

public interface UnitView extends BaseView {

    void onRequestDataSuccess(UnitDataTemplate unitDataTemplate);

    void onRequestDataFail(String errMsg);

    void refreshUnitDataSuccess();

    void addCourseFinishWatcher();

    int getCurrentIndicatorIndex();

    void report(int courseIndex);

    CompositeSubscription getSubscriptions();

    boolean isFromRoadMapUnit();

    void onRecommendCourseSuccess(RecommendCoursePopTemplete templete);
}
