/*
 * Runs a request for an operation that needs a login. The subclass builds an Observable from the
 * auth token. It is subscribed on the io scheduler and observed on the Android main thread. Each
 * emitted value, or the error, then passes through hooks that subclasses can override, on its way
 * to onResult or onError.
 */
package com.alvetro.niuwa.module.story.data.live;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;
import rx.schedulers.Schedulers;

public abstract class GsonLiveDataOperation<T> extends AuthenticatedLiveDataOperation<T> {
    protected abstract Observable<T> makeRequest(String authToken);

    @Override
    protected void beginAuthenticated(String authToken) {
        makeRequest(authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T data) {
                        // Runs once for every emitted item, so an Observable that emits twice
                        // calls onResult twice.
                        onResponse(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        onErrorResponse(error);
                    }
                });
    }


    protected void onErrorResponse(Throwable error) {
        // Wraps the Throwable because onError accepts only an Exception.
        onError(new Exception(error));
    }

    protected void onResponse(T data) {
        onResult(data);
    }
}
