package com.alvetro.niuwa.logic.network.json;

import java.util.List;

/**
 * Request body reporting stored video favourite counts.
 */
public class VideoFavReportTemp {
    public List<VideoFavInfoTemp> fav;
}
