package com.alvetro.niuwa.logic.network.json;

/**
 * An age range of a course category, as a channel to filter by.
 */
public class Age {
    public String channel;
    public String ttl;
    public boolean sel;
}
