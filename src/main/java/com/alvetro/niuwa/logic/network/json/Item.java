package com.alvetro.niuwa.logic.network.json;

/**
 * An ordered item: title, picture, price and quantity.
 */
public class Item {
    public String ttl;
    public String thmb;
    public String price;
    public String quantity;
}
