package com.alvetro.niuwa.logic.network.json;

/** Body of an age switch on the study roadmap: the baby and the age group it moves to. */
public class SwithAgeEntity {
    public String bid;
    public String age_type;

    public SwithAgeEntity(String bid, String ageType) {
        this.bid = bid;
        this.age_type = ageType;
    }
}
