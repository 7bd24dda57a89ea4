/*
 * Shows one lesson bundle and runs its purchase flow. On every resume the presenter fetches the
 * bundle by the id read from the launching intent. onRequestSuccess then fills the header, lesson
 * adapter, price area and optional sale countdown, and keeps the template in mTemplete for later
 * clicks. The buy button opens a reused PayDialog; the payment SDK's result returns through
 * onActivityResult and is forwarded to that dialog, while the confirmed result arrives in
 * onReceivedPayResult, which reports analytics, opens the purchased-goods page and may open a gift
 * page before leaving. Login events from the bus can send the user to WeChat binding or phone
 * registration.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.HighlightUtils;
import com.alvetro.niuwa.common.util.SpanTextBuilder;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.PurchaseEvents;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.NewRoadMap.PurchasedGiftActivity;
import com.alvetro.niuwa.module.interact.course.adapter.InteractLessonBundleAdapter;
import com.alvetro.niuwa.module.interact.course.detail.view.ConfirmPayResultDialog;
import com.alvetro.niuwa.module.interact.course.listener.OnBundleTabClickListener;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.onboading.WxBindActivity;
import com.alvetro.niuwa.module.order.PurchasedActivity;
import com.alvetro.niuwa.module.pingplusplus.PayDialog;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.pingplusplus.android.Pingpp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Acts as the MVP view and as the listener for its own buttons, header tabs, grid items, error
 * page, pay dialog and result dialog, so callbacks from all of these land here and share the
 * fields below.
 */
public class GenericLessonBundleActivity extends BaseMvpActivity<InteractLessonBundlePresenter, InteractLessonBundleView>
        implements DialogInterface.OnDismissListener, View.OnClickListener, ErrorPageListener, InteractLessonBundleView, OnBundleTabClickListener, PayDialog.CallBack, PayDialog.onPayClickListenr, GridViewWithHeaderBaseAdapter.GridItemClickListener {
    public static final String TAG = GenericLessonBundleActivity.class.getSimpleName();
    private ListView mListView;
    private InteractLessonBundleAdapter mAdapter;
    private InteractLessonBundleHeaderView mHeaderView;
    private SuperView mSuperView;
    private TextView mTopBar;
    private InteractLessonBundleTemplete mTemplete;
    private View mBuyContainer;
    private View mFooterView;
    /**
     * Starts at -1 so the first tab click always runs; grid clicks are only handled while it stays
     * below 1, that is before any tab click or on tab 0.
     */
    private int mTabIndex = -1;
    private TextView mBuyRightNow;
    private CustomHandler mCustomHandler;
    /**
     * Message codes read by CustomHandler; this class itself only sends MSG_FINISH_SELEF.
     */
    private static final int MSG_SHOW_PAY_SUCCESS_DIALOG = 4097;
    private static final int MSG_FINISH_SELEF = 4098;
    private ConfirmPayResultDialog mConfirmPayResultDialog;
    private PayDialog mPayDialog;
    private String mId;
    /**
     * Kept after a paid result so onPaySuccessEnd can decide whether a gift page is shown.
     */
    private PingPPPayResult.Data mPayResult;
    /**
     * Replaced on each load that reports positive time left and cancelled in onPause.
     */
    private LessonCountDownTimer mLessonTimer;
    /**
     * One guard shared by onClick and onGridItemClicked, so a quick tap on either kind of view is
     * dropped.
     */
    private ClickManager mClickManager = new ClickManager();

    @Override
    protected InteractLessonBundlePresenter createPresenter() {
        return new InteractLessonBundlePresenter();
    }

    @Override
    protected InteractLessonBundleView getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout and before onResume, so mId is set when the first bundle request
        // goes out.
        handleIntent();
        setContentView(R.layout.activity_interact_lesson_bundle);
        initView();
        addEventObserver();
    }

    /**
     * The subscription is added to the base class's subscription collection. Only a LoginEvent
     * with code 4149 leads to the binding step; other events are just logged, and stream errors
     * are logged as warnings.
     */
    public void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class)
                .subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent event) {
                        JlglLog.logInfo(TAG, "login received, LoginEvent = %s", event);
                        if (event.code == 4149) {
                            testBindWx();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        JlglLog.logWarnWithThrowable(TAG, "error", throwable);
                    }
                }));
    }

    /**
     * Shows a hint, then opens the registration flow that OnBoardingIntentHelper builds for
     * purchase completion.
     */
    protected void goToMobilePage() {
        SystemMsgService.showMessage("请补充手机号才能保存珍贵的学习记录哦");
        Intent intent = OnBoardingIntentHelper.makeIntentForPurchaseCompletion(this,
                R.string.purchase_register_phone_sub_title, "PURCHASE_GET_CHARGE");
        startActivity(intent);
    }

    /**
     * Falls back to phone registration when WeChat is not installed; otherwise opens
     * WxBindActivity with SINGLE_TOP so an instance already on top is reused rather than stacked.
     */
    private void testBindWx() {
        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
            goToMobilePage();
        } else {
            SystemMsgService.showMessage("请绑定微信才能保存珍贵的学习记录哦");
            Intent newIntent = new Intent(this, WxBindActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(newIntent);
        }
    }

    private void initView() {
        mTopBar = findViewById(R.id.top_bar);
        findViewById(R.id.back).setOnClickListener(this);
        mListView = findViewById(R.id.list_view);
        mAdapter = new InteractLessonBundleAdapter(this);
        mAdapter.setOnGridClickListener(this);
        mHeaderView = new InteractLessonBundleHeaderView(this);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        mListView.setHeaderDividersEnabled(true);
        mHeaderView.setTabClickListener(this);

        // Inflated once here but not attached; updateAdapter or a tab switch decides when it joins
        // the list.
        mFooterView = View.inflate(this, R.layout.layout_purchase_notice, null);
        TextView noticeText = mFooterView.findViewById(R.id.notice_txt_one);
        // Builds the notice from three segments, with only the middle one recoloured and resized
        // to 15.
        SpanTextBuilder.forView(noticeText).addText("用户在示例学堂的注册账号只为用户本人所使用。一个注册账号只能在用户自己拥有的")
                .addText("不超过5台设备").setColor(getResources().getColor(R.color.color_FF5159)).setSize(15, true)
                .addText("上登录使用。一个注册账号的设备数量到限制后，新设备将无法登录该账号")
                .build();

        TextView agree = mFooterView.findViewById(R.id.agree);
        agree.setOnClickListener(this);
        SpannableString arg = new SpannableString("《示例学堂用户协议》");
        // The underline covers the whole agreement title, so the full text reads as one link.
        arg.setSpan(new UnderlineSpan(), 0, "《示例学堂用户协议》".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agree.setText(arg);

        mBuyRightNow = findViewById(R.id.buyRightNow);
        mBuyRightNow.setOnClickListener(this);
        // Both fields point at the same view, so hiding mBuyContainer hides the buy button itself.
        mBuyContainer = findViewById(R.id.buyRightNow);
        // Holds the activity weakly, so delayed messages cannot keep a destroyed activity alive.
        mCustomHandler = new CustomHandler(this);
        mSuperView = findViewById(R.id.super_view);
        mSuperView.setOnErrorClickListener(this);
        mSuperView.showContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from payment or login refreshes the owned count;
        // each reload rebuilds the header and may start a new countdown.
        getPresenter().requestBundleData(mId);
    }

    private void handleIntent() {
        if (getIntent() != null) {
            mId = getIntent().getStringExtra("id");
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that the click manager treats as too fast, before any view id is checked.
        if (mClickManager.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.buyRightNow:
                // Ignores the tap until a template with both counts has loaded. With totalcount
                // "5" and hascount "3" the pay dialog opens; with "5" and "5" the user is routed
                // to target, when one is set.
                if (mTemplete == null || mTemplete.data == null
                        || TextUtils.isEmpty(mTemplete.data.totalcount)
                        || TextUtils.isEmpty(mTemplete.data.hascount)) {
                    break;
                }
                if (!hasBuyBundle(mTemplete.data.totalcount, mTemplete.data.hascount)) {
                    showPayPage();
                } else if (mTemplete != null && mTemplete.data != null && !TextUtils.isEmpty(mTemplete.data.target)) {
                    UrlRouter.route(this, mTemplete.data.target);
                }
                break;
            case R.id.agree:
                Intent intent = new Intent(this, InternalWebActivity.class);
                intent.putExtra("key_url", "https://learning.example/terms.html");
                startActivity(intent);
                break;
        }
    }

    private void showPayPage() {
        // Any exception, such as a missing data field, is only logged and the dialog is not shown.
        try {
            reportLessonPurchaseClick();
            String price = mTemplete.data.totalprice;
            String pid = mTemplete.data.itemid;
            String itemTitle = mTemplete.data.toptitle;
            // The first call creates the dialog with price, item id and charge mode; later calls
            // reuse it and only update item id and amount.
            if (mPayDialog == null) {
                mPayDialog = new PayDialog(this, price, pid, "REQUEST_CHARGE_USE_GET");
                mPayDialog.setOnPayClickListener(this);
                mPayDialog.setCallBack(this);
            } else {
                mPayDialog.setItemId(pid);
                mPayDialog.setMoneyAccount(price);
            }
            mPayDialog.setTitle(itemTitle);
            mPayDialog.show();
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.toString());
        }
    }

    /**
     * Each of these wrappers does nothing until the pay dialog has been created; onActivityResult
     * calls them.
     */
    public void hidePayPage() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
        }
    }

    public void enablePayDialogBtn() {
        if (mPayDialog != null) {
            mPayDialog.enablePayBtn();
        }
    }

    public void updateOrderNoStatusToServer() {
        if (mPayDialog != null) {
            mPayDialog.reportOrderNoStatusToServer();
        }
    }

    public void requestOrderResultWithNoRetry() {
        if (mPayDialog != null) {
            mPayDialog.requestOrderResultWithNoRetry();
        }
    }

    @Override
    public void onReceivedPayResultTimeout() {
        JlglLog.logInfo(TAG, "onReceivedPayResultTimeout");
        dismissConfirmPayResultDialog();
        SystemMsgService.showMessage(getString(R.string.pay_fail_notice));
        onBackPressed();
    }

    @Override
    public void onReceivedPayResult(PingPPPayResult.Data payResult, String price,
            String payChannel, String orderNo, String goodsName, CouponListTemplate.Data coupon,
            int gift) {
        // Only a "paid" status acts; any other status is ignored. A paid result is stored,
        // reported, both dialogs close, the purchased-goods page opens, and then onPaySuccessEnd
        // may show a gift page before going back.
        if (payResult.status.equals("paid")) {
            mPayResult = payResult;
            reportLessonPurchaseSuccess(price, payChannel, orderNo, coupon, gift);
            if (mPayDialog != null) {
                mPayDialog.dismiss();
            }
            dismissConfirmPayResultDialog();
            SystemMsgService.showMessage("恭喜您购买成功!");
            goToBuyedGoodsPage();
            onPaySuccessEnd();
        }
    }

    public void reportLessonPurchaseSuccess(String price, String payChannel,
            String orderNo, CouponListTemplate.Data coupon,
            int gift) {
        // Parsing runs first, so a price that isn't a number skips all reporting and is only
        // logged.
        try {
            // price arrives in cents
            double priceValue = Double.parseDouble(price) / 100.0;
            // The purchase event gets the raw price string, while the user property gets the
            // converted value: "1990" is reported as-is and stored as "19.9".
            PurchaseEvents.reportPurchase(payChannel, mTemplete.data.itemid, price,
                    orderNo, coupon, gift, gift, null, null, false);
            Map<String, String> propertyMap = new HashMap<>();
            propertyMap.put("Digital Product Purchased", "1");
            propertyMap.put("Digital Total Spent", String.valueOf(priceValue));
            AmplitudeTracker.getInstance().setUserProperties(propertyMap);
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.toString());
        }
    }

    /**
     * Skipped while the activity is finishing. CLEAR_TOP brings an existing instance of that page
     * forward and clears activities above it.
     */
    private void goToBuyedGoodsPage() {
        if (!isFinishing()) {
            Intent intent = PurchasedActivity.makeIntent(this, "-user-", null);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onFreePayResult() {

    }

    @Override
    public void onWeixinPayClick() {
        // Only WeChat shows a waiting message; both channel handlers report the chosen channel.
        SystemMsgService.showMessage("正在进入微信,请稍后...");
        reportPurchaseChannelSelect("Wechat");
    }

    @Override
    public void onZhiFuBaoPayClick() {
        reportPurchaseChannelSelect("Alipay");
    }

    @Override
    public void onConfirmClick() {
        // Confirm reports an empty channel, then the confirm click itself.
        reportPurchaseChannelSelect("");
        reportItemPurchaseConfirmClick();
    }

    private void reportItemPurchaseConfirmClick() {
        Map<String, Object> propertyMap = new HashMap<>();
        propertyMap.put("ID", mTemplete.data.itemid);
        propertyMap.put("Type", mTemplete.data.itemid);
        AmplitudeTracker.getInstance().logEventWithProperties("Item Purchase Confirm Click", propertyMap);
    }

    /**
     * The click and dialog events fire together just before the pay dialog opens; a missing
     * template here ends in showPayPage's catch.
     */
    public void reportLessonPurchaseClick() {
        PurchaseEvents.reportItemPurchaseClick(mTemplete.data.itemid, mTemplete.data.itemid, false);
        PurchaseEvents.reportItemPurchaseDialog(mTemplete.data.itemid, mTemplete.data.itemid, false);
    }

    @Override
    public void onPayError() {

    }

    public void reportPurchaseChannelSelect(String payChannel) {
        PurchaseEvents.reportItemPurchaseChannelSelect(mTemplete.data.itemid, mTemplete.data.itemid,
                payChannel, false);
    }

    @Override
    public void onRequestSuccess(InteractLessonBundleTemplete templete) {
        try {
            if (templete.data != null && !CollectionUtils.isEmpty(templete.data.detail)) {
                reportAmplitude(templete.data);
            }
            mSuperView.showContent();
            mListView.setVisibility(View.VISIBLE);
            mTemplete = templete;
            mTopBar.setText(mTemplete.data.toptitle);
            mHeaderView.setTitle(mTemplete.data.ttl);
            mHeaderView.showBannerIcon(templete.data.image);
            mHeaderView.setVideoUrl(templete.data.video);
            mHeaderView.setSubTitle(templete.data.desc);
            String totalCount = templete.data.totalcount;
            String hasCount = templete.data.hascount;
            // A bought bundle hides the price, shows the server hint wholly in orange and hides
            // the buy button; otherwise the price and buy button show.
            if (hasBuyBundle(mTemplete.data.totalcount, mTemplete.data.hascount)) {
                mHeaderView.showPriceVisible(false);
                SpannableStringBuilder spannable = new SpannableStringBuilder(templete.data.hint);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FC9126")), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mHeaderView.setDesc(spannable);
                mBuyContainer.setVisibility(View.GONE);
            } else {
                mHeaderView.showPriceVisible(true);
                // For counts "5" and "3" the resource string is formatted with both, parsed as
                // HTML, and its digits highlighted in orange at 17dp.
                SpannableStringBuilder spannable = HighlightUtils.highlightDigits(Html.fromHtml(String.format(getString(R.string.count_has_courses), totalCount, hasCount)), "#FC9126", DensityUtils.dp2px(17.0F));
                mHeaderView.setDesc(spannable);
                mBuyContainer.setVisibility(View.VISIBLE);
            }
            mHeaderView.setOriginPrice(templete.data.oritotalprice);
            mHeaderView.setDiscountPrice(templete.data.totalprice);

            if (mAdapter != null) {
                updateAdapter(templete.data);
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    private void updateAdapter(InteractLessonBundleTemplete.Data data) {
        // Without introductions the lesson list is replaced and the footer attached, with the
        // footer count check keeping it from being added twice. With introductions, lessons and
        // introductions are appended and the tab bar shown, and onTabSelected then manages the
        // footer.
        if (CollectionUtils.isEmpty(data.getIntroductions())) {
            mAdapter.setLessons(data.detail);
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFooterView);
            }
        } else {
            mAdapter.addLessons(data.detail);
            mAdapter.addLessonIntroductions(data.getIntroductions());
            mHeaderView.showLessonTab();
        }
        // A left time of 0 shows the expired state; a positive one shows the active state and
        // ticks once a second. A negative value leaves the button and countdown as they were.
        long leftTime = data.getLeftTime();
        if (leftTime == 0) {
            showCountDown(false);
        } else if (leftTime > 0) {
            showCountDown(true);
            mLessonTimer = new LessonCountDownTimer(this, leftTime, 1000);
            mLessonTimer.start();
        }
    }

    @Override
    public void onBundleTabClick(int index) {
        onTabSelected(index);
    }

    private void onTabSelected(int index) {
        // A repeat click on the current tab is ignored, so the footer is not added or removed
        // twice for one tab change.
        if (mTabIndex == index) {
            return;
        }
        mTabIndex = index;
        // the purchase notice footer is only shown under the lesson list tab
        if (mTabIndex == 0) {
            mListView.addFooterView(mFooterView);
        } else {
            mListView.removeFooterView(mFooterView);
        }
        // Tab 0 shows the lesson list; any other index shows the introductions.
        mAdapter.showSpecificData((mTabIndex == 0) ? "lesson_list" : "lesson_introduction");
    }

    /**
     * Switches the header countdown and the buy button together: orange, enabled "buy now" while
     * valid, grey, disabled and marked invalid once expired.
     */
    private void showCountDown(boolean isValid) {
        mHeaderView.showCountDown(isValid);
        if (isValid) {
            mBuyRightNow.setEnabled(true);
            mBuyRightNow.setBackgroundResource(R.drawable.btn_round_orange_24);
            mBuyRightNow.setText(getText(R.string.buy_now));
        } else {
            mBuyRightNow.setEnabled(false);
            mBuyRightNow.setBackgroundResource(R.drawable.round_gray_24);
            mBuyRightNow.setText(getText(R.string.invalid_sku));
        }
    }

    /**
     * Called on each timer tick with the remaining milliseconds.
     */
    private void showTick(long millisUntilFinished) {
        mHeaderView.showTime(millisUntilFinished);
    }

    private void reportAmplitude(InteractLessonBundleTemplete.Data data) {
        if (data != null) {
            PurchaseEvents.reportItemPurchaseView(data.itemid, data.itemid, false);
        }
    }

    @Override
    public void showErrorView() {
        if (mSuperView != null) {
            mListView.setVisibility(View.GONE);
            mSuperView.showError();
        }
    }

    @Override
    public void onErrorPageBackBtnClick() {

    }

    // the bundle counts as bought once every lesson in it is owned
    private boolean hasBuyBundle(String totalCount, String hasCount) {
        // The counts are compared as text, ignoring case: "10" and "10" count as bought, "10" and
        // "010" do not, and an empty count never does.
        return !TextUtils.isEmpty(totalCount) && !TextUtils.isEmpty(hasCount) && totalCount.equalsIgnoreCase(hasCount);
    }

    public void showConfirmPayResultDialog() {
        // Created once with its dismiss listener and success text, then only shown again; its
        // dismissal leads to onDismiss.
        if (mConfirmPayResultDialog == null) {
            mConfirmPayResultDialog = new ConfirmPayResultDialog(this);
            mConfirmPayResultDialog.setOnDismisslListener(this);
            mConfirmPayResultDialog.setPayResultDesc("恭喜您购买成功!");
            mConfirmPayResultDialog.enableCancel(true);
        }
        mConfirmPayResultDialog.show();
    }

    public void dismissConfirmPayResultDialog() {
        if (mConfirmPayResultDialog != null) {
            mConfirmPayResultDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only payment SDK results with RESULT_OK and extras are handled, and the pay button is
        // re-enabled first. "cancel" closes the dialog, queries the order once and reports
        // Cancelled. "success" only tells the server through the dialog. "fail" shows a message
        // and reports UnKnow. Any other value only re-enables the button.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                String result = data.getExtras().getString("pay_result");
                String reportStatus = null;
                enablePayDialogBtn();
                if ("cancel".equals(result)) {
                    reportStatus = "Cancelled";
                    hidePayPage();
                    requestOrderResultWithNoRetry();
                }
                if ("success".equals(result)) {
                    updateOrderNoStatusToServer();
                }
                if ("fail".equals(result)) {
                    SystemMsgService.showMessage(getString(R.string.pay_fail_notice));
                    reportStatus = "UnKnow";
                }
                if (!TextUtils.isEmpty(reportStatus)) {
                    PurchaseEvents.reportRevenueFail(mTemplete.data.itemid, mTemplete.data.itemid, reportStatus, false);
                }
            }
        }
    }

    @Override
    public void onRefreshButtonClick() {
        // Without an id there is nothing to refresh, so the error page stays.
        if (!TextUtils.isEmpty(mId)) {
            getPresenter().requestBundleData(mId);
        }
    }

    @Override
    public void onGridItemClicked(View view, int position, long id) {
        if (mClickManager.isFastClick()) {
            return;
        }
        // Only lesson grid items route. The position indexes data.detail directly, and a lesson
        // flagged by isBuyBundle shows a buy-first hint instead of routing to its url.
        if (mTabIndex < 1) {
            InteractLessonBundleTemplete.Detail lesson = mTemplete.data.detail.get(position);
            if (lesson.isBuyBundle()) {
                SystemMsgService.showMessage("购买后才可体验哦");
            } else {
                UrlRouter.route(this, lesson.url);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while paused; the reload in onResume starts a fresh one if time is
        // left.
        if (mLessonTimer != null) {
            JlglLog.logDebug(TAG, "the timer is cancel");
            mLessonTimer.cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When the confirmation dialog closes, the purchased-goods page opens and the activity
        // finishes 200 ms later through the handler.
        goToBuyedGoodsPage();
        mCustomHandler.sendEmptyMessageDelayed(MSG_FINISH_SELEF, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the header release its own resources, such as its video.
        if (mHeaderView != null) {
            mHeaderView.release();
        }
    }

    /**
     * Handles messages by their code in dispatchMessage, and drops them once the activity has been
     * collected.
     */
    static class CustomHandler extends Handler {
        private WeakReference<GenericLessonBundleActivity> activityRef;

        public CustomHandler(GenericLessonBundleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_PAY_SUCCESS_DIALOG:
                    activityRef.get().showConfirmPayResultDialog();
                    break;
                case MSG_FINISH_SELEF:
                    activityRef.get().onPaySuccessEnd();
                    break;
            }
        }
    }

    private void onPaySuccessEnd() {
        // The gift page opens only when the paid result has content, image, button and url. It
        // receives the result and whether this screen is in landscape. Both paths then leave
        // through onBackPressed, which the paid callback and the finish message share.
        if (mPayResult != null && !TextUtils.isEmpty(mPayResult.content)
                && !TextUtils.isEmpty(mPayResult.content)
                && !TextUtils.isEmpty(mPayResult.image)
                && !TextUtils.isEmpty(mPayResult.button)
                && !TextUtils.isEmpty(mPayResult.url)) {
            Intent intent = new Intent(this, PurchasedGiftActivity.class);
            intent.putExtra("pingpp_result", mPayResult);
            intent.putExtra("landscape",
                    getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            startActivity(intent);
        }
        onBackPressed();
    }

    /**
     * Drives the header countdown: each tick shows the remaining time, and the finish call
     * switches to the expired state. The activity is held weakly, so ticks after collection are
     * ignored.
     */
    static class LessonCountDownTimer extends CountDownTimer {
        private WeakReference<GenericLessonBundleActivity> activityRef;

        LessonCountDownTimer(GenericLessonBundleActivity activity, long millisInFuture, long countDownInterval) {
            // The activity-taking constructor delegates to the plain one and then sets the
            // reference, and onTick and onFinish rely on that reference being set.
            this(millisInFuture, countDownInterval);
            activityRef = new WeakReference<GenericLessonBundleActivity>(activity);
        }

        LessonCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (activityRef.get() != null) {
                activityRef.get().showTick(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            if (activityRef.get() != null) {
                activityRef.get().showCountDown(false);
            }
        }
    }
}
