package com.alvetro.niuwa.logic.network.json;

import java.util.List;

/**
 * Body of the favourite-count report.
 */
public class VideoFavReportTemp {
    public List<VideoFavInfoTemp> fav;
}
