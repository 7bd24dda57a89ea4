/*
 * Supplies the enrollment flavour of a WeChat subscription reminder: its template and scene ids,
 * the two dialogs shown around authorization, and the click that opens the enroll intro page.
 * WechatSubscribeManager holds a Reminder and calls into it at each step of the flow. Call
 * setEnrollInfo before the dialogs are built, because url and itemId feed their analytics events
 * and are null until then. The click and both dialogs take whatever activity CurrentActivityHolder
 * currently holds.
 */
package com.alvetro.niuwa.logic.wechatnotify;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.dialog.ConfigurableStandPopDialog;
import com.alvetro.niuwa.dialog.WechatAcquireCourseDialog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.screenshot.CurrentActivityHolder;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;

import java.util.HashMap;
import java.util.Map;

public class EnrollReminder implements Reminder {
    private String templateId;
    private String sceneId;
    private String tipText;
    private String message;


    private String url;
    private String itemId;
    private String tag;

    /**
     * tipText becomes the tip dialog's content and message the confirm dialog's. The manager
     * parses sceneId as an integer, so it has to be numeric.
     */
    public EnrollReminder(String templateId, String sceneId, String tipText, String message) {
        this.templateId = templateId;
        this.sceneId = sceneId;
        this.tipText = tipText;
        this.message = message;
    }

    /**
     * url is returned by getUrl and logged with both dialogs. itemId is logged as the Itemid
     * property.
     */
    public void setEnrollInfo(String url, String tag, String itemId) {
        this.tag = tag;
        this.itemId = itemId;
        this.url = url;
    }

    @Override
    public String getTemplateId() {
        return templateId;
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Both lifecycle hooks are no-ops for enrollment.
     */
    @Override
    public void onBeforeShow() {
    }

    @Override
    public void onAfterSubscribe() {
    }

    @Override
    public void onActionClick() {
        Intent i;
        // The landscape web activity is chosen only when the current activity requests exactly
        // SCREEN_ORIENTATION_LANDSCAPE. Any other value, such as sensor or unspecified, opens
        // InternalWebActivity.
        if (CurrentActivityHolder.getInstance().getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            i = new Intent(MyApplication.getContext(), InterwebLandscapeActivity.class);
            i.putExtra("KEY_LANDSCAPE", true);
        } else {
            i = new Intent(MyApplication.getContext(), InternalWebActivity.class);
        }
        i.putExtra("key_url", ShareUrls.BASE_URL + "enroll-intro.html");
        i.putExtra("KEY_SHOW_SUSPENSION_", true);
        i.putExtra("HIDE SUSPENSION SHARE", true);
        // NEW_TASK is required because the intent is started from the application context rather
        // than from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(i);

        AmplitudeTracker.getInstance().logEvent("Enroll Page");
    }

    @Override
    public ConfigurableStandPopDialog createTipDialog() {
        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        ConfigurableStandPopDialog retDialog = new ConfigurableStandPopDialog(activity, R.layout.layout_pop_stand_small);
        retDialog.setImageResource(R.drawable.img_weichat_notification);
        retDialog.setBottomBackgroundRes(R.drawable.green_bg_with_radius_15);
        retDialog.setContent(tipText);
        retDialog.setContentTextColor("#FFFFFF");
        retDialog.setShareStyle(R.color.color_2FCA89, R.drawable.white_bg_round_20);
        retDialog.setShareText("去微信查看");
        retDialog.setShareIcon(R.drawable.icon_wechat_green);
        retDialog.setCancelableAndOutside(true);

        // Both events are logged when the dialog is built, not when it is shown. One is a generic
        // Tips Dialog event typed Enroll, the other the Authorization Success Dialog event keyed
        // by URL.
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("Type", "Enroll");
        eventParams.put("Itemid", itemId);
        AmplitudeTracker.getInstance().logEventWithProperties("Tips Dialog", eventParams);

        Map<String, Object> map = new HashMap<>();
        map.put("URL", url);
        AmplitudeTracker.getInstance().logEventWithProperties("Authorization Success Dialog", map);
        return retDialog;
    }

    @Override
    public WechatAcquireCourseDialog createConfirmDialog() {
        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        WechatAcquireCourseDialog retDialog = new WechatAcquireCourseDialog(activity, R.layout.layout_confirmwechat_acquire_course_pop_small);
        retDialog.setImageResource(R.drawable.img_notice);
        retDialog.setCancelableAndOutsideTouch(true);
        retDialog.setContentText(message);

        // EnrollAgain marks the repeat path, where the scene was authorized before and the manager
        // shows this confirmation before re-requesting.
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("Type", "EnrollAgain");
        eventParams.put("Itemid", itemId);
        AmplitudeTracker.getInstance().logEventWithProperties("Tips Dialog", eventParams);

        Map<String, Object> map = new HashMap<>();
        map.put("URL", url);
        AmplitudeTracker.getInstance().logEventWithProperties("Authorization Again Dialog", map);
        return retDialog;
    }


}
