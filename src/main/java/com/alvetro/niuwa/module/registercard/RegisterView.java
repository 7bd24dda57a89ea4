/*
 * Callbacks the presenter uses to drive the check-in screen.
 */
package com.alvetro.niuwa.module.registercard;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;

public interface RegisterView extends BaseView {

    void onRequestSuccess(ClockingRecordTemplete data);

    void goToMobilePage();

    void goToWxBind();

    void exit();
}
