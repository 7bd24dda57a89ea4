package com.alvetro.niuwa.logic.network.http.entity;

/**
 * Request body for checking a verification code sent to a phone; pwd is set when a password goes
 * with it.
 */
public class VerifyCodeEntity {
    public String target;
    public String code;
    public String pwd;

    public VerifyCodeEntity(String target, String code, String pwd) {
        this.target = target;
        this.code = code;
        this.pwd = pwd;
    }
}
