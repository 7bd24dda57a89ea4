/*
 * A web activity that reports a finished share to the server. Its share listener sends the post
 * only when a share completes; cancel and error do nothing. The post sends the activity id from
 * the inherited share object as a JSON body, runs on the io scheduler, and ignores the reply and
 * any error.
 */
package com.alvetro.niuwa.module.holidayactivity;

import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.CouponShare;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChildrensDayLotteryActivity extends InternalWebActivity {

    /**
     * Only shareComplete does anything; a cancelled or failed share sends nothing.
     */
    @Override
    protected ShareSuccessListener getShareListener() {
        return new ShareSuccessListener() {
            @Override
            public void shareComplete() {
                postServer();
            }

            @Override
            public void shareCancel() {

            }

            @Override
            public void shareError() {

            }
        };
    }

    private void postServer() {
        // Sends nothing when there is no share object or it has no options, since the activity id
        // comes from the options.
        if (mShareObj == null || mShareObj.options == null) {
            return;
        }
        // The subscription goes into the base class's subscriptions collection; work runs on the
        // io scheduler and callbacks on the main thread, and all three callbacks are empty, so
        // failures are silent.
        getSubscriptions()
                .add(ApiClient.getInstance().getApiService().postCouponShare(generateRequestBoby(mShareObj.options.activity_id))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Void>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Void aVoid) {

                            }
                        }));
    }

    /**
     * Wraps the id in a CouponShare, turns it into JSON, and makes a JSON request body from it.
     */
    private RequestBody generateRequestBoby(String id) {
        return RequestBodies.createJsonBody(JsonUtil.toJson(new CouponShare(id)));
    }
}
