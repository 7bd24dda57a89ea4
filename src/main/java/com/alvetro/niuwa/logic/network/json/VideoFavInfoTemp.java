package com.alvetro.niuwa.logic.network.json;

public class VideoFavInfoTemp {
    public String bid;
    public String cid;
    public int cnt;
    public String ts;
}
