/*
 * A holder of a single activityid string, set through the only constructor.
 */
package com.alvetro.niuwa.logic.network.json;

public class CouponShare {

    public CouponShare(String activityid) {
        this.activityid = activityid;
    }

    public String activityid;
}
