package com.alvetro.niuwa.logic.network.json;

/**
 * Coins a finished lesson earned: the count and whether the daily limit is reached.
 */
public class GuavatarCoin {
    public int num;
    public boolean reachLimit;
}
