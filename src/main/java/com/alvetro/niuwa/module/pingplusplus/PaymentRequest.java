package com.alvetro.niuwa.module.pingplusplus;

/**
 * A charge request made by GET: the pay channel (PayDialogUI.CHANNEL_*) and the amount shown.
 */
public class PaymentRequest {

    public final String channel;
    public final String amount;

    public PaymentRequest(String channel, String amount) {
        this.channel = channel;
        this.amount = amount;
    }
}
