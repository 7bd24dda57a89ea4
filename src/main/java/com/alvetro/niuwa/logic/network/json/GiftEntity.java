package com.alvetro.niuwa.logic.network.json;

/**
 * Request body claiming a roadmap gift.
 */
public class GiftEntity {
    public String gift;

    public GiftEntity(String gift) {
        this.gift = gift;
    }
}
