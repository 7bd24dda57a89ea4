/*
 * Reuses the balance screen for the coin record: it hides the recharge button and loads the
 * record's first page instead of the balance.
 */
package com.alvetro.niuwa.module.guadou;

import android.os.Bundle;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.BaseTemplate;
import com.alvetro.niuwa.logic.network.json.GuaDouBundle;

import rx.Observable;

/**
 * jlgl://gua_bean_record: the coin (guadou) record, first page.
 */
public class RecordGuaDouActivity extends RechargeGuaDouActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which sets the layout that contains the button.
        findViewById(R.id.guadou_recharge).setVisibility(View.GONE);
    }

    @Override
    protected Observable<BaseTemplate<GuaDouBundle>> request() {
        return ApiClient.getInstance().getApiService().getGuadouRecord(1);
    }
}
