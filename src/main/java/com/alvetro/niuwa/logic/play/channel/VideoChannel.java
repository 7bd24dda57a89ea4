/*
 * Video channel: its list of items and the index of the one playing, which PlayListManager reads
 * and writes with no range check here.
 */
package com.alvetro.niuwa.logic.play.channel;

import com.alvetro.niuwa.logic.network.json.SingleVideoData;

import java.util.ArrayList;

public class VideoChannel extends ChannelBase {

    private int index;
    public ArrayList<SingleVideoData> videos = new ArrayList<>(maxItems);

    public VideoChannel(String channelId, String channelRid) {
        this.channelId = channelId;
        this.channelRid = channelRid;
    }

    public VideoChannel(String channelId, String channelRid, ArrayList<SingleVideoData> videos) {
        this(channelId, channelRid);
        // Keeps the caller's list itself, so PlayListManager's edits change that list too.
        this.videos = videos;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
