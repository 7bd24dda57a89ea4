/*
 * Decides when to report locally stored video favourite data, using a time string kept in
 * preferences under LAST_REPORT_SERVER_FAV_TIME. checkReportVideoFavToServer only stores the time
 * on its first call. On later calls it refreshes the time and calls reportFavDataToServer once
 * DateUtils.isMoreThanDayApart holds for the stored time and now. The logout path reports, empties
 * the favourites database and removes the stored time, so the next check starts over by only
 * storing a time. One eagerly built instance is shared through getInstance.
 */
package com.alvetro.niuwa.module.videofav;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.VideoFavInfoTemp;
import com.alvetro.niuwa.logic.network.json.VideoFavReportTemp;
import com.alvetro.niuwa.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.RequestBody;

import rx.subscriptions.CompositeSubscription;

public class VideoFavClient {
    private static VideoFavClient mInstance = new VideoFavClient();
    private CompositeSubscription mSubscriptions;
    public static final String TAG = VideoFavClient.class.getSimpleName();
    public static VideoFavClient getInstance(){
        return mInstance;
    }

    private VideoFavClient(){
        init();
    }

    private CompositeSubscription getSubscriptions() {
        // Stores the RxUtils result back in the field so later calls share one
        // CompositeSubscription.
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
        return mSubscriptions;
    }

    private void init(){

    }

    /**
     * 首次调用只记录时间；之后距上次记录的时间满足间隔时更新时间并上报收藏数据
     */
    public void checkReportVideoFavToServer(){
        // The first call only stores the current time. Later calls report when
        // DateUtils.isMoreThanDayApart holds between the stored time and now.
        try {
            // Writing and parsing share this pattern; a stored value in any other shape makes
            // parse throw into the catch below.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String lastTime = PreferenceHelper.getString("LAST_REPORT_SERVER_FAV_TIME",null);
            if(TextUtils.isEmpty(lastTime)){
                PreferenceHelper.putStringAsync("LAST_REPORT_SERVER_FAV_TIME",format.format(new Date()));
            }else {
                Date date = format.parse(lastTime);
                if(DateUtils.isMoreThanDayApart(date,new Date())){
                    // The new time is queued before reporting, so a report that throws still waits
                    // for the next interval.
                    PreferenceHelper.putStringAsync("LAST_REPORT_SERVER_FAV_TIME",format.format(new Date()));
                    reportFavDataToServer();
                }
            }
        }catch (Exception e){
            // A stored value that fails to parse is only logged, and it stays stored until
            // removePrefKeyVideoFav deletes the key.
            JlglLog.logInfo(TAG,e.toString());
        }
    }

    private void reportFavDataToServer(){
    }
    /**
     * Wraps the list as the fav field of a VideoFavReportTemp, serializes it with JsonUtil, logs
     * the JSON and turns it into a JSON request body.
     */
    private RequestBody generateBody(List<VideoFavInfoTemp> list) {
        VideoFavReportTemp favTemp = new VideoFavReportTemp();
        favTemp.fav = list;
        String json = JsonUtil.toJson(favTemp);
        JlglLog.logInfo(TAG,"json-->"+json);
        return RequestBodies.createJsonBody(json);
    }


    public void removePrefKeyVideoFav(){
        PreferenceHelper.remove("LAST_REPORT_SERVER_FAV_TIME");
    }

    public void reportServerAndClearDataAfterLoginOut(){
        reportFavDataToServer();

        //清空数据库
        VideoFavDataBaseHelper.getDatabaseHelper(MyApplication.getContext()).clearData();

        //清空上报时间
        VideoFavClient.getInstance().removePrefKeyVideoFav();
    }
}
