package com.alvetro.niuwa.logic.network.http.entity;

/**
 * The server's error body, {"code":n,"msg":"..."}, as read from a failed response.
 */
public class ServerErrorEntity {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return "ServerErrorEntity{code=" + code + ", msg='" + msg + "'}";
    }
}
