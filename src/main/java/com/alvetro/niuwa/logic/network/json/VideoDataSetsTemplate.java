package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of a video list.
 */
public class VideoDataSetsTemplate {
    public int code;
    public ArrayList<SingleVideoData> data;
}
