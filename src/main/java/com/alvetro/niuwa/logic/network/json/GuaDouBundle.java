package com.alvetro.niuwa.logic.network.json;

/**
 * The coin (guadou) balance of the user.
 */
public class GuaDouBundle {
    public int balance;

    public int getBalance() {
        return balance;
    }
}
