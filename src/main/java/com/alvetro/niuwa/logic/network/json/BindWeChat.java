package com.alvetro.niuwa.logic.network.json;

/**
 * Request body binding the signed-in account to the WeChat account of an authorisation code.
 */
public class BindWeChat {
    public String code;

    public BindWeChat(String code) {
        this.code = code;
    }
}
