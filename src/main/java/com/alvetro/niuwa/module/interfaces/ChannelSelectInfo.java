package com.alvetro.niuwa.module.interfaces;

/**
 * The channel a list screen picked: its id, the item index to start at and the list level it was
 * picked on (1 channel grid, 2 a channel's own list).
 */
public class ChannelSelectInfo {

    public String chnId;
    public int clickIndex;
    public int chnLevel;
    public boolean hide;

    public ChannelSelectInfo(String chnId, int clickIndex, int chnLevel, boolean hide) {
        this.chnId = chnId;
        this.clickIndex = clickIndex;
        this.chnLevel = chnLevel;
        this.hide = hide;
    }
}
