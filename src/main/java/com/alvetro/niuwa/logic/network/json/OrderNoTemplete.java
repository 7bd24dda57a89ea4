package com.alvetro.niuwa.logic.network.json;

/**
 * Request body naming an order.
 */
public class OrderNoTemplete {
    public String oid;
}
