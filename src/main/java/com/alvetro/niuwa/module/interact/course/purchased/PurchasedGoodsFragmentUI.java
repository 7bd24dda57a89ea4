/*
 * Callbacks that PurchasedGoodsFragmentPresenter invokes on the main thread with refresh,
 * load-more and bundle results; PurchasedGoodsFragment implements them to update its list, pages
 * and bundle view.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.InteractPaidTemplate;
import com.alvetro.niuwa.logic.network.json.IxBundle;

public interface PurchasedGoodsFragmentUI extends BaseView {
    void onRefreshNewSuccess(InteractPaidTemplate data);

    void onRefreshNewFailed();

    void onLoadMoreSuccess(InteractPaidTemplate data);

    void onLoadMoreFailed();

    void showBundle(IxBundle data);
}
