package com.alvetro.niuwa.logic.network.json;

/**
 * Request body asking a WeChat charge for an order.
 */
public class RequesChrageByPostWeChatTemplete {
    public String channel;
    public String oid;
}
