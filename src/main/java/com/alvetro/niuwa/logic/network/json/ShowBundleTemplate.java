/*
 * Gson model of a response pairing a numeric code with an IxBundle payload.
 */
package com.alvetro.niuwa.logic.network.json;

public class ShowBundleTemplate {
    
    
    public int code;
    public IxBundle data;
}
