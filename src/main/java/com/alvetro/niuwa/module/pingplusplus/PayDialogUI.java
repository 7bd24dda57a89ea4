/*
 * Callbacks through which the payment presenter reports charge errors, free orders and polled
 * payment outcomes, plus the Activity for Ping++ and the channel codes sent to the server.
 */
package com.alvetro.niuwa.module.pingplusplus;

import android.app.Activity;

import com.alvetro.niuwa.logic.network.json.PingPPPayResult;

/**
 * 支付交互
 */
public interface PayDialogUI {

    String CHANNEL_ALIPAY = "alipay";
    String CHANNEL_WECHAT = "wx";
    String CHANNEL_UPACP = "upacp";

    void onReceivedPayResult(PingPPPayResult.Data result);

    void onReceivedPayResultTimeout();

    void onPayError();

    void enablePayButton();

    void hideProgress();

    Activity getActivity();

    void onFreePayResult();
}
