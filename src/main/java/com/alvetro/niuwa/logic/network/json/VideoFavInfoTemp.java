package com.alvetro.niuwa.logic.network.json;

/**
 * A stored video favourite count to report: baby, channel, count and time.
 */
public class VideoFavInfoTemp {
    public String bid;
    public String cid;
    public int cnt;
    public String ts;
}
