/*
 * Screen callbacks the detail presenter drives: first load, refresh state, refreshed data, and
 * errors from either load.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.Lessons;

public interface SuperCouseDetailUi extends BaseView {
    void showData(Lessons lessons);

    void onRefreshing(boolean isRefreshing);

    void onRefreshSuccess(Lessons lessons);

    void onRefreshError(Throwable throwable);
}
