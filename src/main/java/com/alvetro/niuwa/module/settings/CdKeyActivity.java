/*
 * The confirm button trims the typed code and passes it to redeem. redeem posts the code as a JSON
 * object with the single field code and handles the answer on the main thread. The subscription is
 * kept in the activity's getSubscriptions() collection. An accepted answer shows the server's
 * result text and closes the screen. An error shows the server's message when one can be parsed
 * and leaves the screen open for another try.
 */
package com.alvetro.niuwa.module.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.json.RedeemTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.Collections;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Redeems a CD key for lessons (ApiService.redeemLesson): the code typed in is sent to the
 * server, whose answer is shown; the screen closes once a code is accepted.
 */
public class CdKeyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cd_key);
        final EditText code = (EditText) findViewById(R.id.cdkey_et);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, so a code made only of spaces becomes empty and
                // redeem ignores it.
                redeem(code.getText().toString().trim());
            }
        });
    }

    private void redeem(String key) {
        // Empty input sends nothing and shows no message.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .redeemLesson(RequestBodies.createJsonBody(JsonUtil.toJson(Collections.singletonMap("code", key))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RedeemTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only errors that ApiClient can turn into a server error entity produce a
                        // message; any other error shows nothing.
                        ServerErrorEntity error = ApiClient.getInstance().toServerErrorEntity(e);
                        if (error != null) {
                            SystemMsgService.showMessage(error.msg);
                        }
                    }

                    @Override
                    public void onNext(RedeemTemplate template) {
                        if (template != null && template.data != null) {
                            SystemMsgService.showMessage(template.data.result);
                        }
                        // Closes even when the answer has no data to show.
                        finish();
                    }
                }));
    }
}
