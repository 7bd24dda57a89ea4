package com.alvetro.niuwa.logic.play.channel;

/**
 * base class for channel object
 */
public abstract class ChannelBase {

    // 列表的初始容量
    public final int maxItems = 100;
    public String channelName;
    /**
     * PlayListManager uses this as the map key when no rid is given; it may be null.
     */
    public String channelId;
    public String channelRid;
}
