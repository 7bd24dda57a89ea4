/*
 * Plain holder for a parsed response: an int code plus a nested part carrying one token string.
 */
package com.alvetro.niuwa.logic.network.json;

public class RongyunTokenTemplate {
    public int code;
    public DataPart data;

    public static class DataPart{
        public String rongyuntok;
    }
}
