/*
 * Stand-in for Ping++ (com.pingplusplus.android, not served by any registry): payment through
 * WeChat Pay or Alipay. No payment app or payment service is on this host, so every payment ends
 * unpaid: the caller gets RESULT_OK with pay_result "cancel", never "success".
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    /** Opens the payment screen for the charge; its answer comes to onActivityResult. */
    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
