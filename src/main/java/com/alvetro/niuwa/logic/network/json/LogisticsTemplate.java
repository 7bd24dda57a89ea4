package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of the delivery tracking of an order.
 */
public class LogisticsTemplate {
    public int code;
    public LogisticsBean data;
}
