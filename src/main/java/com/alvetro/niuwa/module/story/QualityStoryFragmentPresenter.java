/*
 * Loads the story order for the payment page in two ways. A PUT creates an order from an item id
 * sent as a JSON body, and a GET rereads an existing order by its id. Both run on the IO
 * scheduler, deliver on the main thread, and are added to the base presenter's subscription, so
 * they share its lifetime. Their subscribers behave alike: a response with non-null data and order
 * goes to the view's updateUI. Errors and incomplete responses are only logged, so the view keeps
 * whatever it showed before.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.PostStoryTemplete;
import com.alvetro.niuwa.logic.network.json.StoryOrderTemplete;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QualityStoryFragmentPresenter extends BasePresenter<QualityStoryFragmentView> {

    public static final String TAG = "QualityStoryFragmentPresenter";

    /**
     * Called when the fragment has no order yet; the created order's data, including its id,
     * reaches updateUI.
     */
    public void requestStoryLessonByPut(String itemid) {
        getSubscription().add(ApiClient.getInstance().getApiService().putStoryOrder(generateRequestBody(itemid))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logVerbose(TAG, e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((StoryOrderTemplete) o);
                    }

                    public void handleResult(StoryOrderTemplete sot) {
                        // Requires data and order to be non-null before touching the view;
                        // anything less is dropped without notice to the UI.
                        if (sot != null &&
                                sot.data != null &&
                                sot.data.order != null) {
                            JlglLog.logVerbose(TAG, sot.data.order.sum);
                            if (getUi() != null) {
                                getUi().updateUI(sot.data);
                            }
                        }
                    }
                }));
    }

    /**
     * Used once an order id is known, to refresh that order rather than create another.
     */
    public void requestStoryLessonByGet(String oid) {
        getSubscription().add(ApiClient.getInstance().getApiService().getStoryOrder(oid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logVerbose(TAG, e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((StoryOrderTemplete) o);
                    }

                    public void handleResult(StoryOrderTemplete sot) {
                        if (sot != null &&
                                sot.data != null &&
                                sot.data.order != null) {
                            JlglLog.logVerbose(TAG, sot.data.order.sum);
                            if (getUi() != null) {
                                getUi().updateUI(sot.data);
                            }
                        }
                    }
                }));
    }

    /**
     * Wraps the item id in a PostStoryTemplete, serializes it to JSON, logs the JSON at verbose
     * level and turns it into a JSON request body.
     */
    private RequestBody generateRequestBody(String itemid) {
        PostStoryTemplete pste = new PostStoryTemplete();
        pste.itemid = itemid;
        String json = JsonUtil.toJson(pste);
        JlglLog.logVerbose(TAG, "json = %s", json);

        RequestBody requestBody = RequestBodies.createJsonBody(json);
        return requestBody;
    }
}
