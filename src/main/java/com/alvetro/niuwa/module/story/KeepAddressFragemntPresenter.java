/*
 * Runs the address form's two network calls on the io scheduler and hands their results to the
 * attached view on the main thread. requestAddressDataFromServer passes the fetched template to
 * updateUI. reportUserAddress packs the six form fields into an AddressTemplete.Data, serializes
 * it as a JSON request body and calls onReportUserAddressSuccess when the call emits. Both
 * subscriptions go into the presenter's subscription holder, and nothing is retried.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.AddressTemplete;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the user's delivery address into KeepAddressFragment and saves the edited one.
 * Errors leave the form as it is.
 */
public class KeepAddressFragemntPresenter extends BasePresenter<KeepAddressFragmentView> {

    public void requestAddressDataFromServer(String userId) {
        getSubscription().add(ApiClient.getInstance().getApiService().getAddress(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddressTemplete>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(AddressTemplete templete) {
                        // No view may be attached when the answer arrives; the check keeps
                        // updateUI from being called on null.
                        if (getUi() != null) {
                            getUi().updateUI(templete);
                        }
                    }
                }));
    }

    public void reportUserAddress(String name, String tel, String region, String addr, String zip, String wechatId) {
        // Field names follow AddressTemplete.Data, so wechatId is stored in wechatid before
        // JsonUtil serializes it.
        AddressTemplete.Data address = new AddressTemplete.Data();
        address.name = name;
        address.tel = tel;
        address.region = region;
        address.addr = addr;
        address.zip = zip;
        address.wechatid = wechatId;
        // This request goes into the same subscription holder as the load request.
        getSubscription().add(ApiClient.getInstance().getApiService()
                .postUserAddress(RequestBodies.createJsonBody(JsonUtil.toJson(address)))
                .subscribeOn(Schedulers.io())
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
                        // Success is reported only from onNext, not onCompleted, so the view hears
                        // of it only when the call emits an item.
                        if (getUi() != null) {
                            getUi().onReportUserAddressSuccess();
                        }
                    }
                }));
    }
}
