/*
 * Request body for a roadmap gift that records the gift id, the bid and the "RoadmapGift" A/B test
 * value at construction.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.logic.abtest.AbTestManager;

public class PostRoadMapGift {
    String giftId;
    String bid;
    String abtest;

    public PostRoadMapGift(String giftId, String bid) {
        this.giftId = giftId;
        this.bid = bid;
        // The test value is read once here with default "A", so a later change does not affect a
        // request already built.
        abtest = AbTestManager.getAbValueAndSave("RoadmapGift", "A");
    }
}
