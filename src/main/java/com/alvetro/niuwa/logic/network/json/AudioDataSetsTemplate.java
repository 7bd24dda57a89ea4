package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * The audio items of a channel, or the favourites.
 */
public class AudioDataSetsTemplate {
    public int code;
    public ArrayList<SingleAudioData> data;
}
