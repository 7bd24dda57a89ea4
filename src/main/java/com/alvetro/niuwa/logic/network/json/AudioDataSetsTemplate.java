package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of an audio list.
 */
public class AudioDataSetsTemplate {
    public int code;
    public ArrayList<SingleAudioData> data;
}
