package com.alvetro.niuwa.logic.network.json;

/**
 * The receiver of a delivery.
 */
public class Receiver {
    public String name;
    public String tel;
    public String region;
    public String addr;
}
