package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of one video item.
 */
public class VideoMetaDataTemplate {
    public int code;
    public SingleVideoData data;
}
