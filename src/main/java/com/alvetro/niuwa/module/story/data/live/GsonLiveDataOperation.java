package com.alvetro.niuwa.module.story.data.live;

import rx.android.b.a_2;
import rx.b.c;
import rx.e_2;
import rx.schedulers.Schedulers;

public abstract class GsonLiveDataOperation<T> extends AuthenticatedLiveDataOperation<T> {
    /**
     * Subclasses only build the request. A value goes to onResponse() and any throwable goes to
     * onErrorResponse().
     */
    protected abstract e_2<T> makeRequest(String authToken);

    @Override
    protected void beginAuthenticated(String authToken) {
        makeRequest(authToken)
                .d(Schedulers.io())
                .a(a_2.a())
                .b(new c<T>() {
                    @Override
                    public void call(T data) {
                        onResponse(data);
                    }
                }, new c<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        onErrorResponse(error);
                    }
                });
    }


    protected void onErrorResponse(Throwable error) {
        // Wrapping the throwable means listeners always receive an Exception, even for throwables
        // that are not Exceptions.
        onError(new Exception(error));
    }

    protected void onResponse(T data) {
        onResult(data);
    }
}
