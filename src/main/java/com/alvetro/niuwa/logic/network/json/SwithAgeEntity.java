package com.alvetro.niuwa.logic.network.json;

/**
 * Request body switching the roadmap age of a baby.
 */
public class SwithAgeEntity {
    public String bid;
    public String age_type;

    public SwithAgeEntity(String bid, String age_type) {
        this.bid = bid;
        this.age_type = age_type;
    }
}
