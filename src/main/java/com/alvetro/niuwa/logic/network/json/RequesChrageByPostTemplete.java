package com.alvetro.niuwa.logic.network.json;

/**
 * Request body asking a charge for an order by channel, with a comment.
 */
public class RequesChrageByPostTemplete {
    public String channel;
    public String comment;
    public String oid;
}
