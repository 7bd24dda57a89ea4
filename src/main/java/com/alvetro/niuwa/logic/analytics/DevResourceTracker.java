/*
 * Builds analytics reports for resource downloads and unzipping. Each static method fills a new
 * HashMap with the event's properties and passes it, with a PageEvents name, to
 * AmplitudeTracker.getInstance().logEventWithProperties. The methods share no state.
 */
package com.alvetro.niuwa.logic.analytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports download and unzip events of resources.
 */
public class DevResourceTracker {

    public static void reportDownloadBegin(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put(AnalyticsConstants.CommonParams.urlKey, url);
        AmplitudeTracker.getInstance().logEventWithProperties(AnalyticsConstants.PageEvents.devDownloadBegin, params);
    }

    /**
     * Result is the text success or fail, and both sizes are boxed to Long. ErrorMsg is added only
     * when TextUtils.isEmpty is false, so a call with a null or empty message sends three
     * properties.
     */
    public static void reportDownloadResult(boolean success, long totalSize, long downloadedSize, String errorMsg) {
        Map<String, Object> params = new HashMap<>();
        params.put(AnalyticsConstants.CommonParams.resultKey, success ? "success" : "fail");
        params.put("TotalSize", totalSize);
        params.put("DownloadedSize", downloadedSize);
        if (!TextUtils.isEmpty(errorMsg)) {
            params.put("ErrorMsg", errorMsg);
        }
        AmplitudeTracker.getInstance().logEventWithProperties(AnalyticsConstants.PageEvents.devDownloadResult, params);
    }

    public static void reportUnzipStart(long zipFileSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("ZipFileSize", zipFileSize);
        AmplitudeTracker.getInstance().logEventWithProperties(AnalyticsConstants.PageEvents.devUnzipStart, params);
    }

    /**
     * Sends the same success or fail Result text as reportDownloadResult, plus both sizes as Long.
     */
    public static void reportUnzipResult(boolean success, long zipFileSize, long unzipFileSize) {
        Map<String, Object> params = new HashMap<>();
        params.put(AnalyticsConstants.CommonParams.resultKey, success ? "success" : "fail");
        params.put("UnzipFileSize", unzipFileSize);
        params.put("ZipFileSize", zipFileSize);
        AmplitudeTracker.getInstance().logEventWithProperties(AnalyticsConstants.PageEvents.devUnzipResult, params);
    }
}
