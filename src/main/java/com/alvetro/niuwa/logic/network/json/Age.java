package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

/**
 * An age range of a course category, as a channel to filter by.
 */
public class Age implements Serializable {
    public String channel;
    public String ttl;
    public boolean sel;
}
