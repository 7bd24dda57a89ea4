package com.alvetro.niuwa.logic.network.json;

/**
 * Request and response of a WeChat one-time subscription: the WeChat user and scene.
 */
public class WechatSubscribeTemplete {
    public int code;
    public String openid;
    public String sceneid;
}
