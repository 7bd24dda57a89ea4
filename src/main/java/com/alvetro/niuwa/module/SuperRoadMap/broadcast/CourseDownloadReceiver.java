/*
 * Exits the current interactive sub-course through the callback given at construction when the
 * download-failure action arrives; any other action is ignored.
 */
package com.alvetro.niuwa.module.SuperRoadMap.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;

public class CourseDownloadReceiver extends BroadcastReceiver {
    /**
     * Senders must broadcast exactly this action string.
     */
    public static final String ACTION_DOWNLOAD_FAIL = "ACTION_DOWNLOAD_FAIL";

    private PrepareInteractResView.CallBack mCallBack;

    public CourseDownloadReceiver(PrepareInteractResView.CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ACTION_DOWNLOAD_FAIL.equals(action)) {
            // 直接退出互动课
            mCallBack.exitCurrentSubCourse();
        }
    }
}
