package com.alvetro.niuwa.logic.network.json;

import java.util.List;

public class VideoFavReportTemp {
    public List<VideoFavInfoTemp> fav;
}
