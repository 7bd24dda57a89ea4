package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of the upload-token request: data.tok is the token for one upload key.
 */
public class QiNiuTokenTemplate {
    public int code;
    public Data data;

    public static class Data {
        public String tok;
    }
}
