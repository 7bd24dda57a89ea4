/*
 * Moves push alias setting and device registration reporting off the caller's thread onto a
 * dedicated HandlerThread. The constructor starts that thread and builds a Handler on its looper,
 * with the thread itself as the callback. setAlias and reportRegId only post messages, and
 * handleMessage sends each one to MiPush account binding, a JPush alias call whose timeout result
 * is retried after a minute, or a device-info POST through ApiClient. The thread holds the
 * reporter only weakly, and release quits it.
 */
package com.alvetro.niuwa.logic.login.push;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.DeviceInfoTemplate;

import java.lang.ref.WeakReference;
import java.util.Set;

import okhttp3.RequestBody;

import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PushAliasReporter {
    private static final String tag = "a";

    /**
     * 1 << 12 is 4096, so the two message codes are 4097 and 4098.
     */
    private static final int MSG_SET_ALIAS = 1 << 12 | 1;
    private static final int MSG_REPORT_REG_ID = 1 << 12 | 2;

    /**
     * Created when the field is initialized but only started in the constructor; getLooper returns
     * null for a thread that is not alive, so start must come before the Handler is built.
     */
    private PushRegisterThread registerThread = new PushRegisterThread(this);
    private Handler handler;

    public PushAliasReporter() {
        registerThread.start();
        handler = new Handler(registerThread.getLooper(), registerThread);
    }

    /**
     * Only queues the alias; the SDK call happens later on the register thread.
     */
    public void setAlias( String alias) {
        JlglLog.logVerbose(tag, "[setPushAlias] uid = %s", alias);

        Message msg = handler.obtainMessage(MSG_SET_ALIAS);
        msg.obj = alias;
        msg.sendToTarget();
    }

    /**
     * Queues the report; the registration ids are read later on the register thread, when the
     * message is handled.
     */
    public void reportRegId(String alias) {
        JlglLog.logVerbose(tag, "[reportPushRegId] uid = %s", alias);

        Message msg = handler.obtainMessage(MSG_REPORT_REG_ID);
        msg.obj = alias;
        msg.sendToTarget();
    }


    /**
     * quit on a HandlerThread drops the messages still waiting in its queue, including any alias
     * retry delayed by the callback.
     */
    public void release() {
        if(handler != null){
            handler.removeCallbacks(null);
        }
        if (registerThread != null) {
            try {
                registerThread.quit();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }


    /**
     * Serves as both the looper thread and the Handler.Callback, so each message is handled on
     * this thread one at a time.
     */
    public static class PushRegisterThread extends HandlerThread implements Handler.Callback {
        static String threadName = "push_register";

        /**
         * Created lazily through renewSubscription and shared by every report this thread starts.
         */
        private CompositeSubscription subscription;

        /**
         * 0 is logged as success; for 6002, which the log text treats as a timeout, MSG_SET_ALIAS
         * is re-sent after 60 * 1000 ms, but only with a network and while the reporter can still
         * be reached; any other code is only logged.
         */
        private final TagAliasCallback aliasCallback = new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> set) {
                if (responseCode == 0) {
                    String error = "Set tag and alias success, alias = " + alias;
                    JlglLog.logInfo(tag, error);
                } else if (responseCode == 6002) {
                    String error = "Failed to set alias and tags due to timeout. Try again after 60s. alias = "
                            + alias;
                    JlglLog.logWarn(tag, error);
                    if (NetworkUtil.isNetworkAvailable() && outerRef != null && outerRef.get() != null) {
                        outerRef.get().handler.sendMessageDelayed(outerRef.get().handler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
                    } else {
                        JlglLog.logInfo(tag, "No network");
                    }
                } else {
                    String error = "Failed with errorCode = " + responseCode + ", alias = " + alias;
                    JlglLog.logError(tag, error);
                }
            }
        };

        /**
         * A weak reference, so this thread does not keep the reporter reachable; the callback
         * checks it for null before retrying.
         */
        private WeakReference<PushAliasReporter> outerRef;

        public PushRegisterThread(PushAliasReporter outerRef) {
            super(threadName);
            this.outerRef = new WeakReference<>(outerRef);
        }

        private CompositeSubscription renewSubscription() {
            subscription = RxUtils.getOrCreateCompositeSubscription(subscription);
            return subscription;
        }

        @Override
        public boolean handleMessage(Message msg) {
            String alias;
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    alias = (String) msg.obj;
                    JlglLog.logDebug(tag, "Set alias in mHandler. alias = %s", alias);
                    if (DeviceUtil.isMiui()) {
                        setMiPushAlias(alias);
                    } else {
                        setJPushAlias(alias);
                    }
                    break;
                case MSG_REPORT_REG_ID:
                    alias = (String) msg.obj;
                    JlglLog.logDebug(tag, "doReportRegIdToServer in mHandler. alias = %s", alias);
                    reportRegIdToServer(alias);
                    break;
                default:
                    break;
            }
            return false;
        }

        private void setJPushAlias(String alias) {
            // Yulong and ZTE devices skip setting the JPush alias entirely.
            if (!DeviceUtil.isYulongOrZte()) {
                JPushInterface.setAliasAndTags(MyApplication.getContext(), alias, null, aliasCallback);
            }
        }

        /**
         * The alias argument is not passed on; the account comes from UserManager's user id
         * through JlglPushManager.
         */
        private void setMiPushAlias(String alias) {
            JlglPushManager.setMiPushAccount();
        }

        /**
         * Exactly one registration id is filled, chosen by MIUI: mipush on MIUI, jpush elsewhere;
         * the other stays null.
         */
        private RequestBody buildDeviceInfoRequest(String deviceId, String alias,
                                                      String regId, String miPushRegId, String tags) {
            DeviceInfoTemplate regInfo = new DeviceInfoTemplate();
            regInfo._id = deviceId;
            regInfo.alias = alias;
            regInfo.tags = tags;
            regInfo.regid = new DeviceInfoTemplate.RegIdPart();
            if (DeviceUtil.isMiui()) {
                regInfo.regid.jpush = null;
                regInfo.regid.mipush = miPushRegId;
            } else {
                regInfo.regid.jpush = regId;
                regInfo.regid.mipush = null;
            }

            return RequestBodies.createJsonBody(JsonUtil.toJson(regInfo));
        }

        /**
         * The request runs on the io scheduler and its callbacks on the main thread; success and
         * error are only logged, so a failed report is not retried.
         */
        private void reportRegIdToServer(String alias) {
            // Each report adds itself to the composite and removes only itself when it ends, so
            // overlapping reports do not cancel one another.
            final CompositeSubscription composite = renewSubscription();
                    ApiClient.getInstance().getApiService().postDevice(
                            buildDeviceInfoRequest(DeviceUtil.getDeviceUuid(), alias,
                                    cn.jpush.android.api.JPushInterface.getRegistrationID(MyApplication.getContext()),
                                    JlglPushManager.getMiPushRegId(),
                                    null)
                    )
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onStart() {
                                    composite.add(this);
                                }

                                @Override
                                public void onNext(Object ignore) {
                                    handleResult((Void) ignore);
                                }

                                @Override
                                public void onCompleted() {
                                    JlglLog.logVerbose(tag, "onCompleted.");
                                    composite.remove(this);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    JlglLog.logWarn(tag, "onError.");
                                    composite.remove(this);
                                }

                                public void handleResult(Void ignore) {
                                    JlglLog.logVerbose(tag, "onNext.");
                                }
                            });
        }

    }
}
