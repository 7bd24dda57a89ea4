/*
 * Carries two identifier strings, bid and sublessonid, with no logic.
 */
package com.alvetro.niuwa.logic.network.json;

public class SuperPostReport {
    public String bid;
    public String sublessonid;
}
