package com.alvetro.niuwa.logic.network.json;

/**
 * One baby's favourite count for a video channel, as reported to the server.
 */
public class VideoFavInfoTemp {
    public String bid;
    public String cid;
    public int cnt;
    public String ts;
}
