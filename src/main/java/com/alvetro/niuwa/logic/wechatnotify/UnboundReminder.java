/*
 * Reminder with fixed Chinese texts and no linked page. getUrl returns null, so the manager's
 * analytics record a null URL, and the click only shows a toast telling the user to install
 * WeChat. Its dialogs use the dialog classes' default layouts and log no analytics events
 * themselves.
 */
package com.alvetro.niuwa.logic.wechatnotify;

import android.app.Activity;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.dialog.ConfigurableStandPopDialog;
import com.alvetro.niuwa.dialog.WechatAcquireCourseDialog;
import com.alvetro.niuwa.logic.screenshot.CurrentActivityHolder;
import com.alvetro.niuwa.services.SystemMsgService;

public class UnboundReminder implements Reminder {
    private String templateId;
    private String sceneId;

    private String extraTitle;
    private String extraMessage;

    /**
     * The scene id is later parsed as an integer by the manager, so it must be numeric.
     */
    public UnboundReminder(String templateId, String sceneId) {
        this.templateId = templateId;
        this.sceneId = sceneId;
    }

    public void setExtraInfo(String extraTitle, String extraMessage) {
        this.extraTitle = extraTitle;
        this.extraMessage = extraMessage;
    }

    @Override
    public String getTemplateId() {
        return templateId;
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    /**
     * Null is placed as is into the manager's event maps under URL.
     */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void onBeforeShow() {

    }

    @Override
    public void onAfterSubscribe() {

    }

    /**
     * Unlike EnrollReminder, nothing is opened here, only a message shown.
     */
    @Override
    public void onActionClick() {
        SystemMsgService.showMessage("您还没安装微信，安装后才能领取！");
    }

    @Override
    public ConfigurableStandPopDialog createTipDialog() {
        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        // Uses the single-argument constructor, whereas EnrollReminder passes a small layout
        // explicitly.
        ConfigurableStandPopDialog dialog = new ConfigurableStandPopDialog(activity);
        dialog.setImageResource(R.drawable.pop_ref);
        dialog.setContent("请注意查看微信服务通知，耐心等候！");
        dialog.setShareText("跳转至微信");
        dialog.setCancelableAndOutside(true);
        return dialog;
    }

    @Override
    public WechatAcquireCourseDialog createConfirmDialog() {
        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        WechatAcquireCourseDialog dialog = new WechatAcquireCourseDialog(activity);
        dialog.setImageResource(R.drawable.pop_ref);
        dialog.setCancelableAndOutsideTouch(true);
        dialog.setContentText("还没有收到微信服务通知?\n可能会有部分延迟，请您耐心等待哟");
        return dialog;
    }
}
