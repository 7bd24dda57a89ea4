/*
 * Fills the verification-code field from incoming SMS and sends the code-check and voice-SMS
 * requests. There are two SMS paths: a broadcast receiver decodes the PDUs carried by
 * SMS_RECEIVED, and a content observer queries the inbox for the newest incoming message. Both
 * paths run StringUtils.extractKeywordCode and pass a non-empty result to the view's
 * updateCodeEditText. lisetenOnSMS needs an attached view with a live Activity, and
 * unRegisterReceiver undoes it. Network calls run on the io scheduler and deliver on the main
 * thread, and their callbacks re-check getUi() because the view may detach while a request is in
 * flight.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.onboading.view.IVerifyCodeView;
import com.alvetro.niuwa.services.SystemMsgService;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class VerificationCodePresenter extends BasePresenter<IVerifyCodeView> {

    /**
     * Built in the constructor for the SMS_RECEIVED action; its priority is raised only when
     * lisetenOnSMS registers it.
     */
    private IntentFilter smsFilter;

    public VerificationCodePresenter() {
        smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can call the view
     * directly. Each message in the broadcast is scanned, so if several carry a code, the last one
     * processed stays in the field.
     */
    private BroadcastReceiver mSmsVerifyCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras carries no PDUs, so there is nothing to decode.
            if (intent == null || intent.getExtras() == null) {
                return;
            }

            Bundle bundle = intent.getExtras();
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (null == pdus) {
                return;
            }
            // A cast or decode failure on any PDU is reported and swallowed, and any PDUs after it
            // in the array are skipped.
            try {
                // 处理每一条短信
                for (Object pdu : pdus) {
                    byte[] pdubyte = (byte[]) pdu;
                    SmsMessage sms = SmsMessage.createFromPdu(pdubyte);

                    String body = sms.getMessageBody();
                    String sms_code = StringUtils.extractKeywordCode(body);
                    //使用短信验证码
                    if (!TextUtils.isEmpty(sms_code)) {
                        getUi().updateCodeEditText(sms_code);
                    }
                }
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }
        }
    };

    /**
     * With a null Handler, onChange runs on whichever thread delivers the notification rather than
     * the main thread, so the view update below is posted with runOnUiThread.
     */
    private ContentObserver mSmsContentObserver = new ContentObserver(null) {
        // Set when the presenter is constructed. Only messages dated strictly after this instant
        // match the query, so older inbox messages never fill the field.
        long startTime = System.currentTimeMillis();
        // Starts at 0 and holds the DATE of the last message handled, so repeated notifications
        // for one message are ignored.
        private long lastDate = 0;

        private boolean isLastDate(long date) {
            return lastDate == date;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Cursor cursor = null;
            try {
                // Selects incoming messages newer than startTime, newest first and limited to one
                // row. If the view or its Activity is gone, the exception lands in the catch
                // below.
                cursor = getUi().getActivityRef().getContentResolver().query(Uri.parse(SMS_INBOX_URI), PROJECTION,
                        SELECTION, new String[]{INCOMING, Long.toString(startTime)}, SORT_ORDER);

                if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                    long date = cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE));

                    // the same newest message is reported more than once
                    if (isLastDate(date)) {
                        return;
                    }
                    // Example: two notifications for a message dated 1000 arrive. The first stores
                    // 1000 and fills the field; the second matches lastDate and returns. The early
                    // return still runs the finally block, so the cursor is closed.
                    lastDate = date;

                    // Index 2 is BODY in the PROJECTION order (_ID, ADDRESS, BODY, DATE).
                    final String body = cursor.getString(2);
                    final String code = StringUtils.extractKeywordCode(body);
                    if (!TextUtils.isEmpty(code)) {
                        getUi().getActivityRef().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                getUi().updateCodeEditText(code);
                            }
                        });
                    }
                }
            } catch (Throwable e) {
                CrashReporter.logException(e);
            } finally {
                // Runs on every exit path, including the early return and exceptions, so the
                // cursor is not left open.
                if (ResourceDbHelper.isCursorUsable(cursor)) {
                    cursor.close();
                }
            }
        }
    };

    /**
     * Call only while getUi() and its Activity are non-null. The receiver uses the highest
     * priority, and the observer watches the SMS root with descendants, so inbox inserts also
     * trigger onChange.
     */
    public void lisetenOnSMS() {
        smsFilter.setPriority(Integer.MAX_VALUE);
        getUi().getActivityRef().registerReceiver(mSmsVerifyCodeReceiver, smsFilter);
        getUi().getActivityRef().getContentResolver().registerContentObserver(
                Uri.parse(SMS_URI), true, mSmsContentObserver);
    }

    /**
     * Both unregister calls share one try block. If the receiver call throws, the observer call is
     * skipped, and the exception is reported rather than rethrown.
     */
    public void unRegisterReceiver() {
        try {
            getUi().getActivityRef().unregisterReceiver(mSmsVerifyCodeReceiver);
            getUi().getActivityRef().getContentResolver().unregisterContentObserver(mSmsContentObserver);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Sends the phone and code as a VerifyCodeEntity, whose third argument is null. The
     * subscription goes into the view's CompositeSubscription, so the view controls its
     * cancellation. Nothing is sent when no view is attached.
     */
    public void requestVerifyCodeValidate(String phone, String code) {
        if (this.getUi() != null) {
            getUi().getSubscriptions().add(ApiClient.getInstance().getApiService().sendSms(new VerifyCodeEntity(phone, code, null))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserInfoTemplate>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // The error is converted to a server entity; its message is shown only
                            // if conversion succeeds. The view is told of the failure either way.
                            ServerErrorEntity entity = ApiClient.getInstance().toServerErrorEntity(e);
                            if (entity != null) {
                                SystemMsgService.showMessage(entity.msg);
                            }
                            if (getUi() != null) {
                                getUi().onVerificationCodeError();
                            }
                        }

                        @Override
                        public void onNext(UserInfoTemplate userInfoTemplate) {
                            onVerificationTemplateSuccess(userInfoTemplate);
                        }
                    })
            );
        }
    }

    /**
     * Posts a LoginEvent carrying 4146 before notifying the view, so bus subscribers get the event
     * even if the view has already detached.
     */
    private void onVerificationTemplateSuccess(UserInfoTemplate userInfoTemplate) {
        EventBus.getInstance().post(new LoginEvent(4146));

        if (getUi() != null) {
            getUi().onVerificationCodeCorrect();
        }
    }


    /**
     * Unlike the validate request, this subscription is held by the presenter's own
     * getSubscription(). Errors are only logged, so the view is never told of a failure.
     */
    public void requestVoiceSms(String phone) {
        if (getUi() == null) {
            return;
        }
        getSubscription().add(ApiClient.getInstance().getApiService().sendVoiceSms(phone)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logInfo("", "e:%s", e.toString());
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        JlglLog.logInfo("", "[requestVoiceSms],onSuccess");
                        if (getUi() != null) {
                            getUi().requestVoiceSmsSuccess();
                        }
                    }
                }));
    }

    /**
     * Makes the same sendVoiceSms(phone) call as requestVoiceSms. It differs only in its log tag
     * and in the view callback it fires on success.
     */
    public void requestVoiceSmsWithNoAuth(String phone) {
        if (getUi() == null) {
            return;
        }
        getSubscription().add(ApiClient.getInstance().getApiService().sendVoiceSms(phone)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logInfo("", "e:%s", e.toString());
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        JlglLog.logInfo("", "[requestVoiceSmsWithNoAuth],onSuccess");
                        if (getUi() != null) {
                            getUi().requestVoiceSmsWithNoAuthSuccess();
                        }
                    }
                }));
    }

    /**
     * Query pieces used by the content observer; SMS_URI is the root that lisetenOnSMS observes.
     */
    private static final String SMS_INBOX_URI = "content://sms/inbox";
    private static final String[] PROJECTION = new String[]{
            Telephony.Sms._ID,
            Telephony.Sms.ADDRESS,
            Telephony.Sms.BODY,
            Telephony.Sms.DATE
    };
    /**
     * Two placeholders, filled in order with INCOMING and startTime.
     */
    private static final String SELECTION = Telephony.Sms.TYPE + " = ? AND " + Telephony.Sms.DATE + " > ?";
    /**
     * Matches the inbox message-type value in Telephony.Sms, so only received messages qualify.
     */
    private static String INCOMING = "1";
    /**
     * The appended limit clause becomes part of the provider's SQL, so the query returns at most
     * the newest row.
     */
    private static final String SORT_ORDER = Telephony.Sms.DATE + " desc limit 1";
    private static final String SMS_URI = "content://sms/";
}
