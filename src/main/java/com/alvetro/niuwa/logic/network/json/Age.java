package com.alvetro.niuwa.logic.network.json;

/** An age group of a course list: its title, its channel and whether it is the selected one. */
public class Age {
    public String ttl;
    public String channel;
    public boolean sel;
}
