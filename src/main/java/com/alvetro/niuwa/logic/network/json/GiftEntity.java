package com.alvetro.niuwa.logic.network.json;

/**
 * The body of postShareGift: the gift of a finished share.
 */
public class GiftEntity {

    public String gift;

    public GiftEntity(String gift) {
        this.gift = gift;
    }
}
