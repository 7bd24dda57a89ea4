package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of the coins-mall address.
 */
public class DuibaUrlTemplate {
    public int code;
    public DuibaUrlTemplateData data;
}
