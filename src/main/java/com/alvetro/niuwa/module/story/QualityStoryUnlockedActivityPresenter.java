/*
 * Sends a scanned ISBN to the server together with the baby and lesson IDs, then drives the unlock
 * view. The request body is built as JSON by generateRequestBody. The call runs on the IO
 * scheduler, results are delivered on the main thread, and the subscription is added to
 * getSubscription(). Errors are only logged, so on failure the view is never called and the page
 * stays open.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.ScanModelTemplete;
import com.alvetro.niuwa.logic.network.json.ScanStoryBookTemplete;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QualityStoryUnlockedActivityPresenter extends BasePresenter<QualityStoryUnlockedActivityView> {
    public static final String TAG = QualityStoryUnlockedActivityPresenter.class.getSimpleName();

    /**
     * isbn is the raw scan result string that the activity passes in.
     */
    public void reportStoryScanSuccess(final String bid, final String lid, final String isbn) {
        getSubscription().add(ApiClient.getInstance().getApiService().scanStoryLesson(generateRequestBody(bid,lid,isbn)).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ScanModelTemplete>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        JlglLog.logInfo(TAG, throwable.toString());
                    }

                    @Override
                    public void onNext(ScanModelTemplete data) {
                        handleScanResult(data);
                    }

                    // Any reply, whatever its content, counts as success. The lesson page is
                    // opened before exit closes the activity, and both calls are skipped when
                    // getUi() is null.
                    public void handleScanResult(ScanModelTemplete data) {
                        JlglLog.logInfo(TAG, "onNext");
                        if(getUi()!=null){
                            getUi().reportStoryScanSuccess();
                            getUi().exit();
                        }
                    }
                })
        );
    }

    /**
     * Copies bid, lid and isbn into a ScanStoryBookTemplete, serializes it with JsonUtil, logs the
     * JSON and wraps it as a JSON request body.
     */
    public RequestBody generateRequestBody(String bid,String lid,String isbn) {
        ScanStoryBookTemplete data = new ScanStoryBookTemplete();
        data.bid = bid;
        data.lid = lid;
        data.isbn = isbn;
        String json = JsonUtil.toJson(data);
        JlglLog.logInfo(TAG, "json = %s", json);
        RequestBody body = RequestBodies.createJsonBody(json);
        return body;
    }
}
