package com.alvetro.niuwa.logic.network;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A failed call as ErrorHandlingCallAdapterFactory hands it on: an HTTP error with the failing URL
 * and response, a network error, or an unexpected one.
 */
public class RetrofitException extends RuntimeException {

    private final String url;
    private final Response response;
    private final Retrofit retrofit;
    private int errorCode;
    /** The error body as read once: the adapter and then the caller each convert it. */
    private String errorBody;

    RetrofitException(String message, String url, Response response, Throwable exception, Retrofit retrofit) {
        super(message, exception);
        this.url = url;
        this.response = response;
        this.retrofit = retrofit;
    }

    public static RetrofitException httpError(String url, Response response, Retrofit retrofit) {
        String message = response.code() + " " + response.message();
        return new RetrofitException(message, url, response, null, retrofit);
    }

    public static RetrofitException networkError(IOException exception) {
        return new RetrofitException(exception.getMessage(), null, null, exception, null);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, null, exception, null);
    }

    public String getUrl() {
        return url;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The error body converted with the call's own converters; null when there is no response or body.
     */
    public <T> T getErrorBodyAs(Class<T> type) throws IOException {
        if (response == null || response.errorBody() == null) {
            return null;
        }
        if (errorBody == null) {
            errorBody = response.errorBody().string();
        }
        Converter<ResponseBody, T> converter = retrofit.responseBodyConverter(type, new Annotation[0]);
        return converter.convert(ResponseBody.create(response.errorBody().contentType(), errorBody));
    }
}
