/*
 * Gson model of a redeem response: a numeric code plus channel, item id and result text.
 */
package com.alvetro.niuwa.logic.network.json;

public class RedeemTemplate {
    
    
    public int code;
    public Data data;
    
    public static class Data {
        
        public String channel;
        public String itemId;
        public String result;
    }
}
