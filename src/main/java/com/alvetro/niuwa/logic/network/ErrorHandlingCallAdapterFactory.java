/*
 * Wraps Retrofit's RxJava adapter so that every Observable a service call returns goes through one
 * shared error path. On failure the throwable is reported to CrashReporter, turned into a
 * RetrofitException, and its body is parsed through ApiClient.toServerErrorEntity; the listed
 * server codes post a LoginEvent on EventBus and clear the message. A message is then shown
 * through SystemMsgService unless the same text was shown within DUPLICATE_WINDOW_MS, and the
 * error is always emitted again, so subscribers still get onError. The last message and its time
 * are static, shared by every adapter and every Retrofit.
 */
package com.alvetro.niuwa.logic.network;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Func1;

public class ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Matches the status and body code that ApiClient's ChecksumInterceptor sets on a failed
     * check.
     */
    public static final int UNKNOWN_ERROR_CODE = 1000;
    public static final int DUPLICATE_WINDOW_MS = 5000;
    /**
     * Stays zero until the first message is shown; isDuplicate treats zero as nothing shown yet.
     */
    private static long lastErrorTime;
    private static String lastErrorMessage;
    /**
     * Produces the Observable that the wrapper decorates.
     */
    private final RxJavaCallAdapterFactory rxAdapterFactory;

    private ErrorHandlingCallAdapterFactory() {
        this.rxAdapterFactory = RxJavaCallAdapterFactory.create();
    }

    public static CallAdapter.Factory create() {
        return new ErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Each service method's return type goes to the RxJava factory first, and its adapter is
        // wrapped so that errors pass through handleError.
        return new ErrorHandlingCallAdapter(retrofit, rxAdapterFactory.get(returnType, annotations, retrofit));
    }

    private static class ErrorHandlingCallAdapter implements CallAdapter {

        private static final String NETWORK_BUSY_MESSAGE = "网络不给力，请稍后再试";
        private final Retrofit retrofit;
        private final CallAdapter<?, ?> delegate;

        public ErrorHandlingCallAdapter(Retrofit _retrofit, CallAdapter<?, ?> _delegate) {
            this.retrofit = _retrofit;
            this.delegate = _delegate;
        }

        @Override
        public Object adapt(Call call) {
            // The raw CallAdapter type lets this one class wrap any delegate.
            return adaptRx(call);
        }

        @Override
        public Type responseType() {
            // Reports the delegate's response type, so Retrofit picks the converter that the
            // RxJava adapter expects.
            return delegate.responseType();
        }

        public <R> Observable<?> adaptRx(final Call<R> call) {
            // The cast requires the delegate to return an Observable; onErrorResumeNext replaces
            // each error with the Observable that handleError returns.
            return ((Observable) ((CallAdapter) delegate).adapt(call)).onErrorResumeNext(new Func1() { // Wrap the error from server.
                @Override
                public Object call(Object o) {
                    return handleError((Throwable) o);
                }

                public Observable handleError(Throwable throwable) {
                    RetrofitException exception = toRetrofitException(throwable);
                    ServerErrorEntity response = ApiClient.getInstance().toServerErrorEntity(exception);
                    // The default text, kept unless the server sends a non-empty msg or one of the
                    // listed codes clears it.
                    String msg = NETWORK_BUSY_MESSAGE;
                    if (response != null) {
                        // Records the server code on the exception that subscribers receive.
                        exception.setErrorCode(response.code);
                        final LoginEvent loginEvent;
                        // Each listed code posts a LoginEvent and clears response.msg so the
                        // server text is not shown. For 103, msg keeps the default text; for the
                        // others, msg becomes empty. Example: code 230 posts LoginEvent(4132) with
                        // the request URL and leaves msg empty, while code 500 with msg "x" falls
                        // to default and shows "x".
                        switch (response.code) {
                            case 103:
                                response.msg = "";
                                loginEvent = new LoginEvent(2457);
                                EventBus.getInstance().post(loginEvent);
                                break;
                            case 230:
                                response.msg = "";
                                msg = response.msg;
                                loginEvent = new LoginEvent(4132);
                                loginEvent.setUrl(exception.getUrl());
                                EventBus.getInstance().post(loginEvent);
                                break;
                            case 285:
                                response.msg = "";
                                msg = response.msg;
                                loginEvent = new LoginEvent(4149);
                                loginEvent.setUrl(exception.getUrl());
                                EventBus.getInstance().post(loginEvent);
                                break;
                            case 143:
                                response.msg = "";
                                msg = response.msg;
                                EventBus.getInstance().post(new LoginEvent(4115));
                                break;
                            case 175:
                                response.msg = "";
                                msg = response.msg;
                                loginEvent = new LoginEvent(4163);
                                EventBus.getInstance().post(loginEvent);
                                break;
                            case 440:
                                loginEvent = new LoginEvent(4177);
                                response.msg = "";
                                EventBus.getInstance().post(loginEvent);
                                msg = response.msg;
                                break;
                            case 426:
                                response.msg = "";
                                msg = response.msg;
                                loginEvent = new LoginEvent(4168);
                                EventBus.getInstance().post(loginEvent);
                                break;
                            case 427:
                                JlglLog.logInfo("RxErrorHandlingCallAdapterFactory", "errorCode 427");
                                response.msg = "";
                                msg = response.msg;
                                loginEvent = new LoginEvent(4169);
                                EventBus.getInstance().post(loginEvent);
                                break;
                            case 429:
                                loginEvent = new LoginEvent(4176);
                                response.msg = "";
                                EventBus.getInstance().post(loginEvent);
                                msg = response.msg;
                                break;
                            default:
                                break;
                        }
                        // Non-empty server text wins; after any listed code response.msg is empty,
                        // so nothing changes there.
                        if (!TextUtils.isEmpty(response.msg)) {
                            msg = response.msg;
                        }
                        JlglLog.logInfo("getMsgWhat", "errorMessage:%s", msg);
                    }
                    // A true result means the message is shown. Example: "A" shown at 10000 ms is
                    // skipped at 13000 (3000 ≤ 5000) and shown again at 15001; "B" at 11000 is
                    // shown at once.
                    if (isDuplicate(msg)) {
                        showErrorMessage(msg);
                    }
                    // Always an error, so the caller's onError still runs; everything above only
                    // adds side effects.
                    return Observable.error(exception);
                }

                // True unless the same message was already shown within the last DUPLICATE_WINDOW_MS.
                private boolean isDuplicate(String errorMessage) {
                    if (lastErrorTime == 0) {
                        return true;
                    }

                    final long now = System.currentTimeMillis();
                    // errorMessage is never null here: msg starts as the default text and is
                    // replaced only by an empty string or a non-empty server msg.
                    return !errorMessage.equals(lastErrorMessage) || now - lastErrorTime > DUPLICATE_WINDOW_MS;
                }
            });
        }

        private RetrofitException toRetrofitException(Throwable throwable) {
            // Every failure is reported before conversion, plain network errors included.
            CrashReporter.logException(throwable);
            if (throwable instanceof HttpException) {
                Response response = ((HttpException) throwable).response();
                // For HTTP errors, the URL is taken from the raw OkHttp request behind the
                // response.
                return RetrofitException.httpError(response.raw().request().url().toString(), response, retrofit);
            }
            if (throwable instanceof IOException) {
                // IOException covers timeouts and connection failures; anything else becomes an
                // unexpected error.
                return RetrofitException.networkError((IOException) throwable);
            }
            return RetrofitException.unexpectedError(throwable);
        }

        private void showErrorMessage(String errorMessage) {
            // Only the default text is logged to analytics as a connection-error dialog.
            if (NETWORK_BUSY_MESSAGE.equals(errorMessage)) {
                AmplitudeTracker.getInstance().logEvent("Connection Error Dialog");
            }
            SystemMsgService.showMessage(errorMessage);
            // Stored after showing, so isDuplicate compares against what was last shown.
            lastErrorMessage = errorMessage;
            lastErrorTime = System.currentTimeMillis();
        }
    }
}
