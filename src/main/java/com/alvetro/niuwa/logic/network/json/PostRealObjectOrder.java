/*
 * Request body pairing an order id with a comment string.
 */
package com.alvetro.niuwa.logic.network.json;

public class PostRealObjectOrder {
    public String comment;
    public String oid;
}
