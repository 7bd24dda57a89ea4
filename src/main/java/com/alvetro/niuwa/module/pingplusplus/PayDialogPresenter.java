/*
 * Drives a Ping++ payment for a dialog. A pay click requests a charge from the server by one of
 * three routes, chosen by the request-way string. It stores the returned order number, amount and
 * channel, and hands the charge JSON to the Ping++ SDK. After payment, reportOrderNoStatusToServer
 * posts the order number and then polls the order status, polling again every five seconds through
 * PresenterHandler while the status is paying or the call fails, until one minute has passed.
 * Every network call runs on the io scheduler, delivers on the main thread and is added to the
 * mSubscriptions composite, and every outcome goes back through PayDialogUI callbacks.
 */
package com.alvetro.niuwa.module.pingplusplus;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.OrderNoTemplete;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.network.json.PingPlusPlusChargeTemplete;
import com.alvetro.niuwa.logic.network.json.RequesChrageByPostTemplete;
import com.alvetro.niuwa.logic.network.json.RequesChrageByPostWeChatTemplete;
import com.pingplusplus.android.Pingpp;

import java.lang.ref.WeakReference;

import okhttp3.RequestBody;

import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 支付交互
 */
public class PayDialogPresenter {
    public static final String TAG = "PayDialogPresenter";
    // The system property "niuwa.chargeUrl" replaces the demo charge address (the start command and tests set it).
    private static String YOUR_URL = System.getProperty("niuwa.chargeUrl", "http://203.0.113.10/demo/charge");

    /**
     * Receives every outcome, and also supplies the Activity that startPage passes to Ping++.
     */
    PayDialogUI mPayDialogUI;

    private CompositeSubscription mSubscriptions;
    /**
     * The what code of the delayed message that makes PresenterHandler call requestOrderPayResult
     * again; it is also used to remove a pending poll before the next one is scheduled.
     */
    public static final int MSG_REQUEST_ORDER_RESULT = 4097;
    /**
     * Start of the current polling window, in System.currentTimeMillis() terms; it is set just
     * before the first requestOrderPayResult call and compared against ONE_MINUTE on each
     * response.
     */
    private long mPreTime;
    public static final int ONE_MINUTE = 60 * 1000;
    /**
     * Each constructor creates it with the no-argument Handler constructor, so it binds to the
     * constructing thread's Looper, and building the presenter on a thread without a Looper throws
     * there.
     */
    private final PresenterHandler mCustomHandler;
    /**
     * The item, voucher and bean-use values go as they are into the GET charge query, so they must
     * be set before a click on the GET route.
     */
    private String mItemId;
    /**
     * Order number, amount and channel are filled from the charge response, or set to oid, "0" and
     * "free" for a free order; mOrderNo is what reporting and polling send, so those calls need a
     * handled charge response first.
     */
    private String mOrderNo;
    private String mPayAmount;
    private String mVoucherId;
    private String mChannel;
    /**
     * Selects the charge route in the pay-click methods: "REQUEST_CHARGE_USE_GET",
     * "REQUEST_CHARGE_WECHAT", or any other value for the POST route.
     */
    private String mRequestChargeWay;
    private String mComment;
    /**
     * Order id from the second constructor, sent as oid in the WeChat and POST charge bodies; the
     * first constructor leaves it and mComment null.
     */
    private String mOid;
    private int mGuaBeanUse;


    /**
     * Copies YOUR_URL once, when the class is initialised, so a later change to that field does
     * not reach it.
     */
    public static final String URL =YOUR_URL;

    public void setComment(String comment) {
        this.mComment = comment;
    }


    /**
     * For item purchases: stores the item id used by the GET route, while comment and oid stay
     * null.
     */
    public PayDialogPresenter(PayDialogUI dialog, String itemId,String RequestWay) {
        mPayDialogUI = dialog;
        mItemId = itemId;
        mRequestChargeWay=RequestWay;
        mCustomHandler = new PresenterHandler(this);
    }

    /**
     * For existing orders: stores the comment and oid used by the WeChat and POST routes, while
     * mItemId stays null unless setItemId is called.
     */
    public PayDialogPresenter(PayDialogUI dialog, String comment, String oid, String RequestWay) {
        mPayDialogUI = dialog;
        mComment = comment;
        mOid=oid;
        mRequestChargeWay=RequestWay;
        mCustomHandler = new PresenterHandler(this);
    }


    /**
     * Only the GET route uses amount, which it wraps with the channel in a PaymentRequest; the
     * other routes send mOid, plus mComment for POST. For example, with way
     * "REQUEST_CHARGE_WECHAT" a click sends channel "wx" and mOid to postWechatCharge.
     */
    public void onWeixinPayClick(String amount) {
        if(mRequestChargeWay.equals("REQUEST_CHARGE_USE_GET"))
        requestPingPlusPlusChargeByGet(new PaymentRequest(PayDialogUI.CHANNEL_WECHAT,amount));
        else if(mRequestChargeWay.equals("REQUEST_CHARGE_WECHAT"))
        requestPingPlusPlusWeChat(PayDialogUI.CHANNEL_WECHAT,mOid);
        else
        requestPingPlusPlusChargeByPost(PayDialogUI.CHANNEL_WECHAT,mComment,mOid);
    }

    /**
     * Same dispatch as onWeixinPayClick but with channel "alipay"; with way
     * "REQUEST_CHARGE_WECHAT" it still calls requestPingPlusPlusWeChat, which then receives
     * "alipay" as its channel.
     */
    public void onZhiFuBaoPayClick(String amount) {
        if(mRequestChargeWay.equals("REQUEST_CHARGE_USE_GET"))
        requestPingPlusPlusChargeByGet(new PaymentRequest(PayDialogUI.CHANNEL_ALIPAY,amount));
        else if(mRequestChargeWay.equals("REQUEST_CHARGE_WECHAT"))
            requestPingPlusPlusWeChat(PayDialogUI.CHANNEL_ALIPAY,mOid);
        else
        requestPingPlusPlusChargeByPost(PayDialogUI.CHANNEL_ALIPAY,mComment,mOid);
    }

    /**
     * Always takes the GET route with channel "wx" and an empty amount; whether the order is free
     * is decided by the data.free flag in the server's response.
     */
    public void onFreePayClick() {
        requestPingPlusPlusChargeByGet(new PaymentRequest(PayDialogUI.CHANNEL_WECHAT,""));
    }

    /**
     * 向服务器上报订单号，完成后开始查询支付结果
     */
    public void reportOrderNoStatusToServer() {
        // Posts a body whose oid is mOrderNo, built by generateBody; only completion starts
        // polling, since onNext carries no payload to inspect.
        getSubscriptions().add(ApiClient.getInstance().getApiService().postChargeResult(generateBody()).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        JlglLog.logVerbose(TAG, "reportOrderNoStatusToServer onCompleted.");

                        // Releases the subscriptions collected so far before the poll adds its own
                        // through getSubscriptions.
                        RxUtils.unsubscribeQuietly(mSubscriptions);
                        // The polling window starts here, so the one-minute limit counts from the
                        // report's completion, not from the charge.
                        mPreTime = System.currentTimeMillis();
                        requestOrderPayResult();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        JlglLog.logWarn(TAG, "reportOrderNoStatusToServer onError." + throwable.toString());
                        // A failed report ends the flow with onPayError, and no polling is
                        // started.
                        RxUtils.unsubscribeQuietly(mSubscriptions);
                        if (mPayDialogUI != null) {
                            mPayDialogUI.onPayError();
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        JlglLog.logVerbose(TAG, "reportOrderNoStatusToServer onNext.");
                    }
                }));
    }

    /**
     * One status query for mOrderNo; it repeats only by posting a delayed
     * MSG_REQUEST_ORDER_RESULT, which PresenterHandler turns back into this call.
     */
    private void requestOrderPayResult() {
        getSubscriptions().add(ApiClient.getInstance().getApiService().getPingPPOrder(mOrderNo).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PingPPPayResult>() {
                    @Override
                    public void onCompleted() {
                        JlglLog.logInfo(TAG, "pingPPPayResult,onCompleted");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        JlglLog.logInfo(TAG, "onError");
                        // Within 60000 ms of mPreTime a failure is retried five seconds later. For
                        // example, with polling started at t=0, a failure at t=58 s schedules a
                        // poll near t=63 s; if that also fails, the elapsed 63000 ms exceeds
                        // ONE_MINUTE and the flow ends with a timeout and onPayError.
                        if (System.currentTimeMillis() - mPreTime <= ONE_MINUTE) {

                            // Removing any queued poll first leaves at most one pending retry, so
                            // overlapping responses cannot multiply the polling.
                            if (mCustomHandler.hasMessages(MSG_REQUEST_ORDER_RESULT)) {
                                mCustomHandler.removeMessages(MSG_REQUEST_ORDER_RESULT);
                            }
                            mCustomHandler.sendEmptyMessageDelayed(MSG_REQUEST_ORDER_RESULT, 5 * 1000);

                        } else {
                            requestPayResultTimeOut();
                            if (mPayDialogUI != null) {
                                mPayDialogUI.onPayError();
                            }
                        }

                    }

                    @Override
                    public void onNext(PingPPPayResult pingPPPayResult) {
                        // A missing result, missing data or empty status is reported as a timeout,
                        // with no retry.
                        if (pingPPPayResult != null && pingPPPayResult.data != null && !TextUtils.isEmpty(pingPPPayResult.data.status)) {
                            JlglLog.logInfo(TAG, "pingPPPayResult,status-->" + pingPPPayResult.data.status);
                            if (System.currentTimeMillis() - mPreTime <= ONE_MINUTE) {

                                // Only a paying status keeps polling; any other status, paid or
                                // not, goes to the UI as the final result for it to interpret.
                                if (pingPPPayResult.isPaying()) {
                                    if (mCustomHandler.hasMessages(MSG_REQUEST_ORDER_RESULT)) {
                                        mCustomHandler.removeMessages(MSG_REQUEST_ORDER_RESULT);
                                    }
                                    mCustomHandler.sendEmptyMessageDelayed(MSG_REQUEST_ORDER_RESULT, 5 * 1000);
                                } else {
                                    mPayDialogUI.onReceivedPayResult(pingPPPayResult.data);
                                }

                            } else {
                                // A valid status arriving after the window reports a timeout but,
                                // unlike the error branch, does not call onPayError.
                                requestPayResultTimeOut();
                            }
                        } else {
                            requestPayResultTimeOut();
                        }
                    }
                }));
    }

    /**
     * 失败时不重试
     */
    public void requestOrderPayResultWithNoRetry() {
        // One status check for mOrderNo with no window and no handler. An error goes to onPayError
        // and a paid status to onReceivedPayResult. Any other non-empty status only shows a system
        // message asking the user to buy again, and a missing status does nothing.
        getSubscriptions().add(ApiClient.getInstance().getApiService().getPingPPOrder(mOrderNo).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PingPPPayResult>() {
                    @Override
                    public void onCompleted() {
                        JlglLog.logInfo(TAG, "pingPPPayResult,onCompleted");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        JlglLog.logInfo(TAG, "onError");
                        if (mPayDialogUI != null) {
                            mPayDialogUI.onPayError();
                        }
                    }

                    @Override
                    public void onNext(PingPPPayResult pingPPPayResult) {
                        if (pingPPPayResult != null && pingPPPayResult.data != null && !TextUtils.isEmpty(pingPPPayResult.data.status)) {
                            JlglLog.logInfo(TAG, "pingPPPayResult,status-->" + pingPPPayResult.data.status);
                            if (pingPPPayResult.isPaid()) {
                                //支付成功 通知页面

                                mPayDialogUI.onReceivedPayResult(pingPPPayResult.data);

                            } else {
                                //没有完成支付
                                SystemMsgService.showMessage("没有完成支付，请重新点击按钮购买！");
                            }
                        }
                    }

                }));
    }

    /**
     * Ends polling as a timeout; it is called only from requestOrderPayResult branches that
     * schedule no further poll.
     */
    private void requestPayResultTimeOut() {
        JlglLog.logInfo(TAG, "requestPayResultTimeOut");
        mPayDialogUI.onReceivedPayResultTimeout();
    }

    /**
     * Body for reporting the order: JSON whose oid is mOrderNo, which stays null until a charge
     * response has been handled.
     */
    private RequestBody generateBody() {
        OrderNoTemplete orderNoTemplete = new OrderNoTemplete();
        orderNoTemplete.oid = mOrderNo;
        return RequestBodies.createJsonBody(JsonUtil.toJson(orderNoTemplete));
    }

    /**
     * Passes the charge JSON, as received from the server, to Ping++ together with the dialog's
     * Activity; a null charge is only logged, and no payment page opens.
     */
    public void startPage(String charge) {
        if (charge == null) {
            JlglLog.logInfo("请求出错", "请检查URL", "URL无法获取charge");
            return;
        }

        JlglLog.logInfo(TAG, "charge-->" + charge);
        Pingpp.createPayment(mPayDialogUI.getActivity(), charge);
    }

    /**
     * 用于GET方式请求charge
     */
    public PingPlusPlusChargeTemplete requestPingPlusPlusChargeByGet(final PaymentRequest paymentRequest) {

        // The baby id is read at click time and sent with the channel, item, voucher and bean-use
        // values; the result is handled in the subscriber below.
        String babyId = UserManager.getInstance().getCurrentBabyId();
        getSubscriptions().add(ApiClient.getInstance()
                .getApiService()
                .getPingPPCharge(paymentRequest.channel, mItemId, babyId, mVoucherId, mGuaBeanUse)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PingPlusPlusChargeTemplete>() {

                    @Override
                    public void onCompleted() {
                        // Progress is hidden only on completion or error, so a null response that
                        // makes onNext return early relies on onCompleted to hide it.
                        mPayDialogUI.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        JlglLog.logInfo(TAG, "onError-->");
                        // Re-enabling the button lets the user try again after a failed charge
                        // request.
                        mPayDialogUI.enablePayButton();
                        mPayDialogUI.hideProgress();
                    }

                    @Override
                    public void onNext(PingPlusPlusChargeTemplete chargeTemplete) {
                        if (chargeTemplete == null || chargeTemplete.data == null)
                            return;
                        // data is turned back into a string and parsed as Data to read its fields,
                        // while that same string is what startPage hands to Ping++ as the charge.
                        PingPlusPlusChargeTemplete.Data data = JsonUtil.fromJson(chargeTemplete.data.toString(),
                                PingPlusPlusChargeTemplete.Data.class);
                        // A free order needs no Ping++ page. The server's oid becomes the order
                        // number, "0" and "free" are stored as amount and channel (getChannel then
                        // returns ""), the UI is told, and polling starts at once without
                        // reportOrderNoStatusToServer.
                        if (data.free) {
                            mOrderNo = data.oid;
                            mPayAmount = "0";
                            mChannel = "free";
                            mPayDialogUI.onFreePayResult();
                            mPreTime = System.currentTimeMillis();
                            requestOrderPayResult();
                        } else {
                            mOrderNo = data.order_no;
                            mPayAmount = data.amount;
                            mChannel = data.channel;
                            JlglLog.logInfo(TAG, "onNext charge-->" + chargeTemplete.data + ",orderno-->" + mOrderNo);
                            startPage(chargeTemplete.data.toString());
                        }
                    }
                }));

        // Always null; callers get the charge only through the field updates and UI calls made in
        // onNext.
        return null;
    }


    //微信一个特殊的接口
    private PingPlusPlusChargeTemplete requestPingPlusPlusWeChat(String channel, String oid) {
        // Posts channel and oid to the WeChat endpoint; unlike the GET route there is no
        // free-order branch, and every non-null response is sent to startPage.
        getSubscriptions().add(ApiClient.getInstance()
                .getApiService()
                .postWechatCharge(generateBodyForWeChatCharge(channel, oid))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PingPlusPlusChargeTemplete>() {

                    @Override
                    public void onCompleted() {
                        mPayDialogUI.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        JlglLog.logInfo(TAG, "onError-->");
                        mPayDialogUI.enablePayButton();
                        mPayDialogUI.hideProgress();
                    }

                    @Override
                    public void onNext(PingPlusPlusChargeTemplete chargeTemplete) {
                        if (chargeTemplete == null || chargeTemplete.data == null)
                            return;
                        PingPlusPlusChargeTemplete.Data data = JsonUtil.fromJson(chargeTemplete.data.toString(),
                                PingPlusPlusChargeTemplete.Data.class);

                            mOrderNo = data.order_no;
                            mPayAmount = data.amount;
                            mChannel = data.channel;
                            JlglLog.logInfo(TAG, "onNext charge-->" + chargeTemplete.data + ",orderno-->" + mOrderNo);
                            startPage(chargeTemplete.data.toString());
                    }
                }));

        // Always null, like the GET route, since the result is handled in the subscriber.
        return null;
    }
    /**
     * 发送订单信息
     */
    public PingPlusPlusChargeTemplete requestPingPlusPlusChargeByPost(String channel, String comment,String orderBody) {
        // The orderBody argument is sent as the oid field, next to channel and comment; the
        // response is handled the same way as on the WeChat route.
        getSubscriptions().add(ApiClient.getInstance()
                .getApiService()
                .requestChargeByPost(generateBodyForCharge(channel, comment,orderBody))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PingPlusPlusChargeTemplete>() {

                    @Override
                    public void onCompleted() {
                        mPayDialogUI.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        JlglLog.logInfo(TAG, "onError-->");
                        mPayDialogUI.enablePayButton();
                        mPayDialogUI.hideProgress();
                    }

                    @Override
                    public void onNext(PingPlusPlusChargeTemplete chargeTemplete) {
                        if (chargeTemplete == null || chargeTemplete.data == null)
                            return;
                        PingPlusPlusChargeTemplete.Data data = JsonUtil.fromJson(chargeTemplete.data.toString(),
                                PingPlusPlusChargeTemplete.Data.class);
                        mOrderNo = data.order_no;
                        mPayAmount = data.amount;
                        mChannel = data.channel;
                        JlglLog.logInfo(TAG, "onNext charge-->" + chargeTemplete.data + ",orderno-->" + mOrderNo);
                        startPage(chargeTemplete.data.toString());

                    }
                }));

        // Always null; the charge reaches Ping++ through onNext.
        return null;
    }

    public String getPayAmount() {
        return mPayAmount;
    }

    public String getChannel() {

        // Maps the stored channel code to a display name: "wx" gives "Wechat", "alipay" gives
        // "Alipay", and any other code, such as "free" or "upacp", gives an empty string. It reads
        // the field directly, so it needs a charge response to have set it.
        if (mChannel.equals(PayDialogUI.CHANNEL_WECHAT)) {
            return "Wechat";
        } else if (mChannel.equals(PayDialogUI.CHANNEL_ALIPAY)) {
            return "Alipay";
        }
        return "";
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public String getOrderId() {
        return mOrderNo;
    }

    public void setVoucherId(String voucherId) {
        mVoucherId = voucherId;
    }

    /**
     * Sent unchanged as the last argument of the GET charge query; if it is never set, the default
     * 0 is sent.
     */
    public void setGuaBeanUse(int mGuaBeanUse) {
        this.mGuaBeanUse = mGuaBeanUse;
    }


    public int getGuaBeanUse() {
        return mGuaBeanUse;
    }


    /**
     * Builds the POST charge body from its arguments rather than from fields, so the caller
     * chooses which comment and oid go out.
     */
    private RequestBody generateBodyForCharge(String channel,String comment, String oid) {
        RequesChrageByPostTemplete requesChrageByPostTemplete = new RequesChrageByPostTemplete();
        requesChrageByPostTemplete.comment = comment;
        requesChrageByPostTemplete.channel=channel;
        requesChrageByPostTemplete.oid=oid;
        return RequestBodies.createJsonBody(JsonUtil.toJson(requesChrageByPostTemplete));
    }

    private RequestBody generateBodyForWeChatCharge(String channel, String oid) {
        RequesChrageByPostWeChatTemplete requestWeChatTemplete = new RequesChrageByPostWeChatTemplete();
        requestWeChatTemplete.channel=channel;
        requestWeChatTemplete.oid=oid;
        return RequestBodies.createJsonBody(JsonUtil.toJson(requestWeChatTemplete));
    }

    /**
     * Every request registers its subscription here; the field is reassigned to what
     * RxUtils.getOrCreateCompositeSubscription returns for its current value, and later adds go to
     * that returned composite.
     */
    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
        return mSubscriptions;
    }

    /**
     * Delivers the delayed polling messages; it holds the presenter only weakly, so a pending
     * five-second message does not keep a discarded presenter reachable.
     */
    private static class PresenterHandler extends Handler {

        WeakReference<PayDialogPresenter> presenterRef;

        public PresenterHandler(PayDialogPresenter dialog) {
            presenterRef = new WeakReference<PayDialogPresenter>(dialog);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Once the presenter has been collected, every message is dropped, including codes
            // that would otherwise reach the default dispatch.
            if (presenterRef == null || presenterRef.get() == null) return;

            // Overriding dispatchMessage rather than handleMessage handles the polling code here,
            // before any message callback; other codes fall through to the default dispatch.
            switch (msg.what) {
                case MSG_REQUEST_ORDER_RESULT:
                    // An exception while starting the poll is reported to CrashReporter instead of
                    // propagating out of the Looper.
                    try {
                        if (presenterRef.get() != null) {
                            presenterRef.get().requestOrderPayResult();
                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                    break;

                default:
                    super.dispatchMessage(msg);
            }
        }
    }

}
