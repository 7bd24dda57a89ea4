/*
 * Response holder: an int code and nested Data with nick and thmb strings.
 */
package com.alvetro.niuwa.logic.network.json;

public class WechatAssistQrcodeTemplate {
    public int code;
    public Data data;

    public static class Data {
        public String nick;
        public String thmb;
    }
}
