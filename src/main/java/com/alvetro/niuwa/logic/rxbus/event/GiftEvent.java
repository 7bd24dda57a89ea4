package com.alvetro.niuwa.logic.rxbus.event;

import com.alvetro.niuwa.logic.network.json.GlobeTemplate;

/**
 * A gift on the event bus: 4129 carries a {@link GlobeTemplate.Treasure} to show, 4161 the gift
 * of a finished share, to report to the server.
 */
public class GiftEvent {

    public final int eventType;
    private final Object mData;

    public GiftEvent(Object data, int eventType) {
        this.mData = data;
        this.eventType = eventType;
    }

    public GlobeTemplate.Treasure getTreasure() {
        return (GlobeTemplate.Treasure) mData;
    }

    public String getGift() {
        return (String) mData;
    }
}
