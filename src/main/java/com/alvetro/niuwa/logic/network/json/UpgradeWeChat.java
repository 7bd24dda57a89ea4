package com.alvetro.niuwa.logic.network.json;

/**
 * Request body of the guest upgrade: a WeChat authorisation code and the mode, "upgrade" (turn the
 * guest into that WeChat account) or "signin" (sign in as it).
 */
public class UpgradeWeChat {
    public String code;
    public String typ;

    public UpgradeWeChat(String code, String typ) {
        this.code = code;
        this.typ = typ;
    }
}
