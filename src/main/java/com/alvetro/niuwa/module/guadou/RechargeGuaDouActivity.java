/*
 * Shows the user's coin balance and opens a pay dialog to buy more. onCreate builds the screen,
 * wires the recharge button, then runs request() off the main thread and writes the answer into
 * mBalance. Subclasses change what is loaded by overriding request().
 */
package com.alvetro.niuwa.module.guadou;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.BaseTemplate;
import com.alvetro.niuwa.logic.network.json.GuaDouBundle;
import com.alvetro.niuwa.module.pingplusplus.GuaDouPayDialog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * jlgl://gua_bean_recharge: shows the coin (guadou) balance and buys coins with {@link GuaDouPayDialog}.
 */
public class RechargeGuaDouActivity extends BaseActivity {

    protected TextView mBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guadou);
        mBalance = (TextView) findViewById(R.id.guadou_balance);
        findViewById(R.id.guadou_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GuaDouPayDialog(RechargeGuaDouActivity.this, "", "guadou", "REQUEST_CHARGE_USE_GET").show();
            }
        });
        // The network call runs on the io scheduler, and its answer comes back on the main thread,
        // where mBalance's text may be set. An empty template or missing data leaves the text as
        // the layout had it, while an error shows the failure string.
        getSubscriptions().add(request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(template -> {
                    if (template != null && template.getData() != null) {
                        mBalance.setText(getString(R.string.gua_dou_balance, template.getData().getBalance()));
                    }
                }, throwable -> mBalance.setText(R.string.gua_dou_balance_failed)));
    }

    protected Observable<BaseTemplate<GuaDouBundle>> request() {
        return ApiClient.getInstance().getApiService().getGuadouState("balance");
    }
}
