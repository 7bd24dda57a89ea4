package com.alvetro.niuwa.logic.network.json;

public class WechatSubscribeTemplete {
    public String openid;
    public String sceneid;
}
