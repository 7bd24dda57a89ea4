package com.alvetro.niuwa.logic.network.json;

/**
 * One audio item asked for by its id.
 */
public class AudioDataTemplate {
    public int code;
    public SingleAudioData data;
}
