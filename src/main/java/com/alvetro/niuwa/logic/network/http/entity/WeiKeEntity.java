package com.alvetro.niuwa.logic.network.http.entity;

/**
 * Request body reporting that a course's micro-lesson was shared, for one baby.
 */
public class WeiKeEntity {
    public String courseid;
    public String bid;

    public WeiKeEntity(String courseid, String bid) {
        this.courseid = courseid;
        this.bid = bid;
    }
}
