/*
 * Lists the calls BabyInitiationMainPresenter makes on the home screen's view, from user info and
 * home data to skin, coupon dialog, class room and treasure display.
 */
package com.alvetro.niuwa.module.babyintiation;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.CouponSmartTemplate;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;

public interface BabyInitiationMainUi extends BaseView {

    void showUserInfo(String babyNickname);

    /**
     * Receives getAgeType's value, 0 to 3.
     */
    void showUiOnAge(int appUiAgeType);

    void showData(HomeTemplate.DataBean data);

    void showMask(boolean showMask);

    void showClassRoom(String className, boolean isRed);

    void showCouponSmartDialog(CouponSmartTemplate.Data data);

    void showSkin(HomeTemplate.DataBean.Skin skin);

    void showFree(String msg);

    void showTreasure(GlobeTemplate.Treasure treasure);
}
