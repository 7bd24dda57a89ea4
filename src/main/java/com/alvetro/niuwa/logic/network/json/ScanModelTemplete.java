package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of a story-book scan.
 */
public class ScanModelTemplete {
    public int code;
}
