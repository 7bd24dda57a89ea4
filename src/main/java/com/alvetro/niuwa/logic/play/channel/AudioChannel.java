/*
 * Audio channel holding its item list with an index and a position, both plain ints that are never
 * range-checked. The list starts with capacity maxItems, read from ChannelBase, which is set
 * before this field initializer runs; the list constructor replaces it with the caller's list, not
 * a copy. The name constructor sets the same two fields directly instead of chaining.
 */
package com.alvetro.niuwa.logic.play.channel;

import com.alvetro.niuwa.logic.network.json.SingleAudioData;

import java.util.ArrayList;

public class AudioChannel extends ChannelBase {

    private int index;
    private int position;
    /**
     * Replaced entirely by the list constructor.
     */
    public ArrayList<SingleAudioData> audios = new ArrayList<>(maxItems);

    public AudioChannel(String channelId, String channelRid) {
        this.channelId = channelId;
        this.channelRid = channelRid;
    }

    /**
     * Does not call the two-argument constructor; sets all three fields itself.
     */
    public AudioChannel(String channelId, String channelRid, String channelName) {
        this.channelId = channelId;
        this.channelRid = channelRid;
        this.channelName = channelName;
    }

    public AudioChannel(String channelId, String channelRid, ArrayList<SingleAudioData> audios) {
        this(channelId, channelRid);
        this.audios = audios;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
