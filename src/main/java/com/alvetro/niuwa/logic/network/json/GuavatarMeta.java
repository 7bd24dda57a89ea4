/*
 * Response holding a status code and a data block with a single xApiKey string.
 */
package com.alvetro.niuwa.logic.network.json;

@SuppressWarnings("unused")
public class GuavatarMeta {
    public int code;
    public Data data;

    public static class Data {
        public String xApiKey;
    }
}
