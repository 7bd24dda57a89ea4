/*
 * Drives WeChat's subscribe-message flow for whichever Reminder is currently set. requestSubscribe
 * sends a SubscribeMessage.Req at once. The exception is when alwaysPop is false and the scene's
 * preference flag shows an earlier authorization: then the reminder's confirm dialog comes first,
 * and both of its buttons send the request. On success, onSubscribeResp stores the scene flag,
 * brings the app forward, logs, and posts openId and scene to the backend. A non-null reply then
 * shows the tip dialog, which can open WeChat. release removes the flags set this session, drops
 * the reminder and unregisters the WeChat API handle.
 */
package com.alvetro.niuwa.logic.wechatnotify;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.ActivityStack;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.dialog.ConfigurableStandPopDialog;
import com.alvetro.niuwa.dialog.WechatAcquireCourseDialog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.WechatSubscribeTemplete;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import rx.schedulers.Schedulers;

public class WechatSubscribeManager {

    public GlobeTemplate.Subscribe subscribeTemplate;
    private static final String TAG = "d";
    /**
     * Created on demand through getSubscriptions. It collects the backend subscription made in
     * requestWechatSubscribe.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    private Reminder reminder;
    /**
     * Debounces requestSubscribe so that rapid repeat calls are dropped. The interval is
     * ClickManager's.
     */
    private ClickManager throttle = new ClickManager();
    /**
     * Scene keys written to preferences during this process, so release removes exactly those.
     */
    private Set<String> reportedScenes = new HashSet<>();
    private IWXAPI wxApi;

    private WechatSubscribeManager() {
    }

    private rx.subscriptions.CompositeSubscription getSubscriptions() {
        subscriptions = RxUtils.getOrCreateCompositeSubscription(subscriptions);
        return subscriptions;
    }

    public static WechatSubscribeManager instance;

    /**
     * Lazy singleton, synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized WechatSubscribeManager getInstance() {
        if (instance == null) {
            instance = new WechatSubscribeManager();
        }
        return instance;
    }

    public void setReminder(Reminder reminder) {
        this.reminder = reminder;
    }

    /**
     * With alwaysPop true the stored flag is ignored and the WeChat request always goes out. A
     * throttled call or a missing reminder returns before onBeforeShow runs.
     */
    public void requestSubscribe(boolean alwaysPop) {
        if (throttle.isFastClick()) {
            return;
        }
        if (reminder == null) {
            return;
        }
        reminder.onBeforeShow();
        if (alwaysPop) {
            sendSubscribeRequest();
        } else {
            if (PreferenceHelper.getBoolean(reminder.getSceneId(), false)) {
                // 该场景已授权过，先弹确认框
                showConfirmDialog();
            } else {
                sendSubscribeRequest();
            }
        }
    }

    private void showConfirmDialog() {
        if (reminder == null) {
            return;
        }
        WechatAcquireCourseDialog dialog = reminder.createConfirmDialog();
        // Both callbacks dismiss the dialog and send the same request, so the button chosen does
        // not change the flow.
        dialog.setListener(new WechatAcquireCourseDialog.AcquireCourseListener() {
            @Override
            public void onReAcquire() {
                dialog.dismiss();
                sendSubscribeRequest();
            }

            @Override
            public void onUnderstand() {
                dialog.dismiss();
                sendSubscribeRequest();
            }
        });
        dialog.show();
    }

    private void showAuthorizationDialog() {
        if (reminder == null) {
            return;
        }
        // The reminder builds and styles the dialog; the manager only wires the button and shows
        // it.
        final ConfigurableStandPopDialog dialog = reminder.createTipDialog();
        dialog.setListener(new ConfigurableStandPopDialog.ButtonClickListener() {
            @Override
            public void onBtnClick() {
                // 授权成功弹窗按钮
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("URL", reminder.getUrl());
                AmplitudeTracker.getInstance().logEventWithProperties("Authorization Success Dialog Click", eventParams); // 埋点-跳转微信服务通知弹窗
                dialog.dismissAnimated();
                // When WeChat is missing, a toast replaces the jump.
                if (getWxApi().isWXAppInstalled()) {
                    getWxApi().openWXApp();
                } else {//提示未安装微信
                    SystemMsgService.showMessage(MyApplication.getContext().getResources().getString(R.string.ssdk_wechat_client_inavailable));
                }
            }
        });
        dialog.showAnimated();
    }

    private void requestWechatSubscribe(String openid, String sceneid) {
        WechatSubscribeTemplete subscribeTemplete = new WechatSubscribeTemplete();
        subscribeTemplete.openid = openid;
        subscribeTemplete.sceneid = sceneid;

        // The call runs on the io scheduler and delivers on the main thread, because handling the
        // result shows a dialog.
        getSubscriptions().add(ApiClient.getInstance().
                getApiService().subscribeWechatMsg(buildRequestBody(subscribeTemplete))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged: onAfterSubscribe is not called and no dialog
                        // appears.
                        JlglLog.logInfo(TAG, e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                        WechatSubscribeTemplete subscribe = (WechatSubscribeTemplete) o;
                        handleSubscribeResult(subscribe);
                    }

                    /**
                     * 订阅消息结果：通知提醒方，有结果时弹出授权成功弹窗
                     */
                    public void handleSubscribeResult(WechatSubscribeTemplete subscribe) {
                        // onAfterSubscribe runs for any reply, but the tip dialog appears only for
                        // a non-null body.
                        if (reminder != null) {
                            reminder.onAfterSubscribe();
                        }
                        if (subscribe != null) {
                            showAuthorizationDialog();
                        }
                    }
                }));
    }

    /**
     * 交给提醒方处理跳转点击
     */
    private void jumpToWeChat() {
        if (reminder == null) {
            return;
        }
        reminder.onActionClick();
    }

    private void sendSubscribeRequest() {
        String templete_id = reminder.getTemplateId();
        String sceneid = reminder.getSceneId();
        JlglLog.logDebug(TAG, "mTempleteid: %s ,mSceneid %s", templete_id, sceneid);

        SubscribeMessage.Req req = new SubscribeMessage.Req();
        // Integer.valueOf throws NumberFormatException for a non-numeric id such as "abc". An id
        // of "1001" gives scene 1001, which WeChat echoes back in the response.
        req.scene = Integer.valueOf(sceneid);
        req.templateID = templete_id;
        getWxApi().sendReq(req);
    }

    /**
     * Built once with the app context and the login app id. release unregisters it and nulls it,
     * so the next use creates a fresh one.
     */
    private IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(MyApplication.getContext(), WXEntryActivity.WEI_XIN_LOGIN_APP_ID);
        }
        return wxApi;
    }

    /**
     * Called with WeChat's response after the user authorizes. The scene is stored asynchronously
     * under its number as a string (scene 1001 becomes key "1001"), matching the check in
     * requestSubscribe. The backend is then told the openId and scene. The reminder's URL is logged
     * only when a reminder is still set.
     */
    public void onSubscribeResp(SubscribeMessage.Resp subscribeMessageRespose) {
        PreferenceHelper.putBooleanAsync(subscribeMessageRespose.scene + "", true);
        reportedScenes.add(subscribeMessageRespose.scene + "");
        bringAppToFront();
        // 授权成功
        Map<String, Object> eventParams = new HashMap<>();
        if (reminder != null) {
            eventParams.put("URL", reminder.getUrl());
        }
        AmplitudeTracker.getInstance().logEventWithProperties("WeChat Reminder Success", eventParams); // 埋点-微信服务通知授权成功
        requestWechatSubscribe(subscribeMessageRespose.openId, String.valueOf(subscribeMessageRespose.scene));
    }

    /**
     * A dismissed prompt stores no flag and calls no backend; it only returns the app to the
     * front.
     */
    public void onSubscribeDismissed(SubscribeMessage.Resp subscribeMessageRespose) {
        bringAppToFront();
    }

    /**
     * 请求参数
     *
     * @param subscribeTemplete 参数bean
     * @return JSON 请求体
     */
    private RequestBody buildRequestBody(WechatSubscribeTemplete subscribeTemplete) {
        return RequestBodies.createJsonBody(JsonUtil.toJson(subscribeTemplete));
    }

    private void bringAppToFront() {
        Context context = MyApplication.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        // Asks for at most one task, the one on top.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        //栈顶是本应用时，将本应用的task切回到前台
        ComponentName topActivity = tasks.get(0).topActivity;
        // The main activity's task is the one moved, not necessarily the task found on top.
        // MOVE_TASK_WITH_HOME keeps the home screen behind it.
        if (topActivity.getPackageName().equals(context.getPackageName())) {
            android.app.Activity topAct = ActivityStack.getInstance().getMainActivity();
            am.moveTaskToFront(topAct.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }

    public void release() {
        // After these keys are removed, scenes authorized in this process skip the confirm dialog
        // next time. Flags from earlier processes are not in the set and stay.
        for (String key : reportedScenes) {
            PreferenceHelper.remove(key);
        }
        subscribeTemplate = null;
        reminder = null;
        reportedScenes.clear();
        // The handle is unregistered before being dropped, and getWxApi recreates it if it is
        // needed again.
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi = null;
        }
    }
}
