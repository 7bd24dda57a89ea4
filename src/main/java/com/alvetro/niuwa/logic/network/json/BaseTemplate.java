package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper: the server's code and the data of type T.
 */
public class BaseTemplate<T> {
    public int code;
    public T data;

    public T getData() {
        return data;
    }
}
