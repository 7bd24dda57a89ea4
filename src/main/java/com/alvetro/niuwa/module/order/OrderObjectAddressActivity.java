/*
 * Keeps the parent's form, validation and region picker, and overrides only the two steps the
 * parent's reportUserAddress uses to save: the request body and the network call. The result still
 * goes back to the caller as a "receiver" extra with RESULT_OK, so callers read it the same way as
 * from the parent.
 */
package com.alvetro.niuwa.module.order;

import android.content.Intent;
import android.view.View;

import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.OrderAddressTemplate;
import com.alvetro.niuwa.logic.network.json.OrderTemplete;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Same address form as the parent, but it saves through postRealObjectAddress and sends zip as "".
 * Unlike the parent, it logs no "Address Save" event.
 */
public class OrderObjectAddressActivity extends OrderAddressActivity implements View.OnClickListener {

    /**
     * Called from the parent's onClick after its validation passes, with the untrimmed field
     * values; only onNext returns the result and closes the screen.
     */
    @Override
    public void reportUserAddress(String oid, final String name, final String tel, final String region, final String addr) {
        RequestBody requestBody = this.getRequestBody(oid, name, tel, region, addr);
        getSubscriptions().add(ApiClient.getInstance().getApiService().postRealObjectAddress(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        onSaved(aVoid);
                    }

                    // Builds the Receiver from the same four values that were sent, so the caller
                    // sees exactly what was saved.
                    public void onSaved(Void aVoid) {
                        OrderTemplete.Data.Order.Receiver receiver = new OrderTemplete.Data.Order.Receiver();
                        receiver.name = name;
                        receiver.tel = tel;
                        receiver.region = region;
                        receiver.addr = addr;
                        Intent intent = new Intent();
                        intent.putExtra("receiver", receiver);
                        setResult(RESULT_OK, intent);
                        hideKeyBoard();
                        finish();
                    }
                }));
    }

    @Override
    protected RequestBody getRequestBody(String oid, String name, String tel, String region, String addr) {
        OrderAddressTemplate orderAddressTemplate = new OrderAddressTemplate();
        orderAddressTemplate.oid = oid;
        orderAddressTemplate.name = name;
        orderAddressTemplate.tel = tel;
        orderAddressTemplate.region = region;
        orderAddressTemplate.addr = addr;
        orderAddressTemplate.zip = "";
        return RequestBodies.createJsonBody(JsonUtil.toJson(orderAddressTemplate));
    }
}
