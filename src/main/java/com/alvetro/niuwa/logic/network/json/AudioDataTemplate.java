package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of one audio item.
 */
public class AudioDataTemplate {
    public int code;
    public SingleAudioData data;
}
