package com.alvetro.niuwa.logic.network.http.entity;

/**
 * Request body asking for a password reset of one account (phone number or e-mail).
 */
public class ForgetPwdEntity {
    public String target;

    public ForgetPwdEntity(String target) {
        this.target = target;
    }
}
