package com.alvetro.niuwa.logic.network.json;

/**
 * Request body unlocking a unit after a share, for one baby.
 */
public class UnitUnlockEntity {
    public String bid;

    public UnitUnlockEntity(String bid) {
        this.bid = bid;
    }
}
