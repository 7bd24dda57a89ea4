/*
 * Gson model of a response with a numeric code and a data object carrying one text string.
 */
package com.alvetro.niuwa.logic.network.json;

public class SpeechData {
    
    
    public int code;
    public Data data;
    
    public static class Data {
        
        public String text;
    }
}
