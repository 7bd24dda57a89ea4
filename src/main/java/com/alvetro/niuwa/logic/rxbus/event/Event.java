package com.alvetro.niuwa.logic.rxbus.event;

/**
 * A plain event on the event bus, told apart by its type (4136: the local game server is up).
 */
public class Event {

    public final int type;

    public Event(int type) {
        this.type = type;
    }
}
