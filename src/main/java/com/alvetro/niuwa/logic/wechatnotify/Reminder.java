package com.alvetro.niuwa.logic.wechatnotify;

import com.alvetro.niuwa.dialog.ConfigurableStandPopDialog;
import com.alvetro.niuwa.dialog.WechatAcquireCourseDialog;

/**
 * Scene-specific source of WeChat subscribe parameters, dialogs and callbacks.
 * WechatSubscribeManager holds one at a time.
 */
public interface Reminder {
    /**
     * 微信模板id
     */
    String getTemplateId();

    /**
     * 微信场景id，交给后台，用作区分
     */
    String getSceneId();

    /**
     * 关注预留 时机
     */
    void onBeforeShow();

    /**
     * 关注预留 时机
     */
    void onAfterSubscribe();

    /**
     * 关联跳转网页地址，用作埋点统计使用
     */
    String getUrl();

    /**
     * 点击跳转事件
     */
    void onActionClick();

    /**
     * 微信授权成功弹窗
     *
     * @return 弹窗
     */
    ConfigurableStandPopDialog createTipDialog();

    /**
     * 授权确认弹窗
     *
     * @return 弹窗
     */
    WechatAcquireCourseDialog createConfirmDialog();
}
