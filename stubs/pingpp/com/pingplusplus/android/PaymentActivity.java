/*
 * Stand-in for Ping++ (com.pingplusplus.android, not served by any registry): payment through
 * WeChat Pay or Alipay. No payment app or payment service is on this host, so every payment ends
 * unpaid: the caller gets RESULT_OK with pay_result "cancel", never "success".
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The payment screen: with no payment app to hand the charge to, it answers "cancel" at once. */
public class PaymentActivity extends Activity {
    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "cancel");
        result.putExtra("error_msg", "user_cancelled");
        result.putExtra("extra_msg", "no payment app on this device");
        setResult(RESULT_OK, result);
        finish();
    }
}
