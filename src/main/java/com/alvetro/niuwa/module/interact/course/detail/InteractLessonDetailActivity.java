/*
 * Product-detail screen that hosts InteractLessonDetailFragment and finishes the purchase flow
 * around it. onCreate reads the course and item ids before it builds the fragment, because
 * replaceFragment copies them into the fragment's arguments. onActivityResult receives the result
 * from the Pingpp payment screen, updates the fragment and, on success, shows a waiting dialog.
 * onReceivedPayResult receives the order status, reports analytics, broadcasts the purchase, may
 * open PurchasedGiftActivity and then closes the screen. isFront, set in onResume and cleared in
 * onPause, gates the login-event handler.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.PurchaseEvents;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.NewRoadMap.PurchasedGiftActivity;
import com.alvetro.niuwa.module.interact.course.detail.view.ConfirmPayResultDialog;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class InteractLessonDetailActivity extends BaseMvpActivity<InteractLessonDetailPresenter, InteractLessonDetailUI> implements View.OnClickListener, InteractLessonDetailUI, CompletePurchasedReceiver.PayResultListener {

    public static final String TAG = "InteractLessonDetailActivity";

    private InteractLessonDetailFragment mInteractLessonDetailFragment;

    private ImageView mBackIcon;

    private String mCourseId;
    private String mItemID;
    private TextView mTopBar;
    private RelativeLayout mContainer;

    /**
     * True only between onResume and onPause, so a login event that arrives while the screen is in
     * the background is ignored.
     */
    private boolean isFront;

    private ConfirmPayResultDialog mConfirmPayResultDialog;
    /**
     * Holds the last order result given to onReceivedPayResult, and onPaySuccessEnd reads it to
     * decide whether to open the gift screen.
     */
    private PingPPPayResult.Data mPayResult;

    @Override
    protected InteractLessonDetailPresenter createPresenter() {
        return new InteractLessonDetailPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before replaceFragment below, which puts mCourseId and mItemID into the
        // fragment's arguments.
        handleIntent();

        setContentView(R.layout.activity_base_page);

        mContainer = (RelativeLayout) findViewById(R.id.container);

        mTopBar = (TextView) findViewById(R.id.top_bar_title);

        mTopBar.setText("商品详情");

        mBackIcon = (ImageView) findViewById(R.id.back);
        mBackIcon.setOnClickListener(this);

        // The fragment is registered here as a screen-state watcher and unregistered in onDestroy.
        mInteractLessonDetailFragment = InteractLessonDetailFragment.findOrCreateFragment(getSupportFragmentManager());
        mInteractLessonDetailFragment.addScreenStateWatcher(this);

        replaceFragment(mInteractLessonDetailFragment);

        addEventObserver();

    }

    private void addEventObserver() {
        // The subscription goes into the base class's subscription group. The second Action1
        // handles stream errors by only logging them.
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onLoginEvent((LoginEvent) o);
            }

            public void onLoginEvent(LoginEvent loginEvent) {
                // Only an event with code 4163 that arrives while this screen is in front acts. It
                // broadcasts the completed purchase and closes the screen.
                if (loginEvent.code == 4163 && isFront) {
                    sendPurchasedBroadcast();
                    onBackPressed();
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) {
                JlglLog.logWarnWithThrowable(TAG, "error", throwable);
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        if (mInteractLessonDetailFragment != null) {
            mInteractLessonDetailFragment.scrollToHead();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // With no intent or no extras, both ids stay null and are passed on as null arguments.
        if (intent != null) {
            mCourseId = intent.getStringExtra("COURSE_ID");
            mItemID = intent.getStringExtra("ITEM_ID");
        }
    }


    private void replaceFragment(InteractLessonDetailFragment fragment) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);

        Bundle bundle = new Bundle();

        bundle.putString("COURSE_ID", mCourseId);
        bundle.putString("ITEM_ID", mItemID);

        // An already added fragment gets its existing argument bundle cleared and refilled in
        // place. If it has no bundle, the new ids are dropped.
        if (fragment.isAdded()) {
            Bundle old = fragment.getArguments();
            if (old != null) {
                old.clear();
                old.putAll(bundle);

            }
        } else {
            fragment.setArguments(bundle);
        }

        // A new fragment is added and pushed on the back stack, while an existing one is only
        // shown again.
        if (!fragment.isAdded()) {
            transaction.add(R.id.container, fragment, InteractLessonDetailFragment.FRAGMENT_TAG);
            transaction.addToBackStack(InteractLessonDetailFragment.FRAGMENT_TAG);
        } else {
            transaction.show(fragment);
        }

        // Allowing state loss lets the commit go ahead even after the activity state has been
        // saved, but the transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a Pingpp payment request that came back with RESULT_OK is handled. Any other
        // request or result code is ignored.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                data.getExtras().getString("error_msg");
                data.getExtras().getString("extra_msg");


                // The fragment's pay button is re-enabled for every payment result, before the
                // result string is checked.
                if(mInteractLessonDetailFragment != null && mInteractLessonDetailFragment.isAdded()){
                    mInteractLessonDetailFragment.enablePayDialogBtn();
                }

                // Stays null on success. Only "cancel" ("Cancelled") and "fail" ("Unknown") report
                // a revenue failure below, and any other result string reports nothing.
                String failureReason = null;
                if (result.equals("cancel")) {
                    if(mInteractLessonDetailFragment != null) {
                        mInteractLessonDetailFragment.hidePayPage();
                        mInteractLessonDetailFragment.requestOrderResultWithNoRetry();
                    }
                    failureReason = "Cancelled";
                }

                if (result.equals("success")) {
                    // Success here only opens the waiting dialog and asks the server to update the
                    // order. onReceivedPayResult or onReceivedPayResultTimeout dismisses the
                    // dialog later.
                    showConfirmPayResultDialog();

                    if(mInteractLessonDetailFragment != null && mInteractLessonDetailFragment.isAdded()){
                        mInteractLessonDetailFragment.updateOrderNoStatusToServer();
                    }
                }

                if (result.equals("fail")) {
                    SystemMsgService.showMessage(getString(R.string.pay_fail_notice));
                    failureReason = "Unknown";
                }

                if (!TextUtils.isEmpty(failureReason)) {
                    PurchaseEvents.reportRevenueFail(mItemID, "interaction", failureReason, false);
                }
            }
        }
    }

    public void showConfirmPayResultDialog() {
        if (mConfirmPayResultDialog == null) {
            mConfirmPayResultDialog = new ConfirmPayResultDialog(this);
        }

        mConfirmPayResultDialog.show();
    }

    public void dismissConfirmPayResultDialog() {
        if (mConfirmPayResultDialog != null) {
            mConfirmPayResultDialog.dismiss();
        }
    }

    @Override
    public void onReceivedSuccessPayResult() {

    }

    /**
     * Treats the timeout as a failed payment: it shows the failure notice, drops the waiting
     * dialog and closes the screen.
     */
    public void onReceivedPayResultTimeout() {
        JlglLog.logInfo(TAG, "onReceivedPayResultTimeout");
        SystemMsgService.showMessage(getString(R.string.pay_fail_notice));
        dismissConfirmPayResultDialog();
        onBackPressed();
    }

    public void onReceivedPayResult(PingPPPayResult.Data data , String amount, String channel, CouponListTemplate.Data coupon, int resultCode) {
        // A null result or an empty status is ignored entirely and leaves the dialog open. For any
        // non-empty status the dialog is dismissed and the screen ends through onPaySuccessEnd.
        // Only "paid" reports the purchase, shows the success message and broadcasts it.
        if (data != null && !TextUtils.isEmpty(data.status)) {
            mPayResult = data;
            if(data.status.equals("paid")) {
                reportAvenueAmplitude(amount , channel , coupon ,resultCode);
                SystemMsgService.showMessage("恭喜您购买成功!");
                sendPurchasedBroadcast();
            }
            dismissConfirmPayResultDialog();
            onPaySuccessEnd();
            JlglLog.logInfo(TAG , "onReceivedPayResult,status-->" + data.status);
        }
    }

    private void onPaySuccessEnd(){

        // The gift screen opens only when content, image, button and url are all non-empty, and
        // the screen closes either way. Example: a paid result with an empty url skips
        // PurchasedGiftActivity.
        if (mPayResult != null
                && !TextUtils.isEmpty(mPayResult.content)
                && !TextUtils.isEmpty(mPayResult.content)
                && !TextUtils.isEmpty(mPayResult.image)
                && !TextUtils.isEmpty(mPayResult.button)
                && !TextUtils.isEmpty(mPayResult.url)) {

            Intent intent = new Intent(this, PurchasedGiftActivity.class);
            intent.putExtra("pingpp_result",mPayResult);
            // True only for an exact SCREEN_ORIENTATION_LANDSCAPE request. Any other orientation
            // value sends false.
            intent.putExtra("landscape", getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            startActivity(intent);
        }

        onBackPressed();
    }


    private void sendPurchasedBroadcast(){
        Intent bIntent = new Intent(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED);
        sendBroadcast(bIntent);
    }

    private void reportAvenueAmplitude(String amount , String channel , CouponListTemplate.Data coupon , int resultCode){
        try {

            // amount is given in cents
            double priceCountYuan = Double.parseDouble(amount) / 100.00;

            PurchaseEvents.reportPurchase(mItemID,
                    "interaction",
                    amount, channel,
                    coupon,
                    resultCode,
                    resultCode,
                    null, null, false);

            Map<String, String> userProperties = new HashMap<>();
            userProperties.put("Digital Product Purchased" , String.valueOf(1));
            userProperties.put("Digital Total Spent", String.valueOf(priceCountYuan));
            AmplitudeTracker.getInstance().setUserProperties(userProperties);
        }catch (Exception e){
            JlglLog.logInfo(TAG , e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly. The default handling would first pop the fragment transaction added
        // to the back stack and leave the empty container on screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mInteractLessonDetailFragment != null) {
            mInteractLessonDetailFragment.stopScreenStateWatcher();
        }
    }

    public void refreshTopBar(String status){

        // A null or empty status leaves the current title unchanged.
        if(!TextUtils.isEmpty(status) && mTopBar != null){
            mTopBar.setText(status);
        }
    }

    @Override
    protected InteractLessonDetailUI getUi() {
        return this;
    }
}
