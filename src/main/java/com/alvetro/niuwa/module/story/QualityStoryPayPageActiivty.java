/*
 * Runs the purchase page for a story item. onCreate reads the item ID from the intent, logs a view
 * event and shows a QualityStoryFragment that gets the same ID as an argument. The Ping++ payment
 * screen returns to onActivityResult, which turns its "cancel", "success" and "fail" results into
 * fragment calls and analytics. A later server status arrives through onReceivedPayResult. A
 * "paid" status reports revenue and ends through onPaySuccessEnd, which may open
 * PurchasedGiftActivity before leaving. The success dialog's button takes the same ending path.
 */
package com.alvetro.niuwa.module.story;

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
import com.alvetro.niuwa.dialog.ConfigurableStandPopDialog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.PurchaseEvents;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.module.NewRoadMap.PurchasedGiftActivity;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;

public class QualityStoryPayPageActiivty extends BaseMvpActivity<QualityStoryPayPagePresenter, QualityStoryActivityView> implements View.OnClickListener, ConfigurableStandPopDialog.ButtonClickListener, QualityStoryActivityView {
    public static final String TAG = QualityStoryPayPageActiivty.class.getSimpleName();

    private TextView mTopBar;
    private ImageView mBackIcon;
    private RelativeLayout mContainer;

    private QualityStoryFragment mQualityStoryFragment;
    private ConfigurableStandPopDialog mStandPopDialog;
    /**
     * Set only by handleIntent from the "ITEM_ID" extra. It is null when the extra is missing, and
     * that null is then passed to every analytics report and to the fragment.
     */
    private String mItemID;//课程ID
    /**
     * Latest server result with a non-empty status, stored by onReceivedPayResult. onPaySuccessEnd
     * reads it to decide on the gift screen, so until such a result arrives it is null and the
     * gift screen is skipped.
     */
    private PingPPPayResult.Data mPayResult;

    @Override
    protected QualityStoryPayPagePresenter createPresenter() {
        return new QualityStoryPayPagePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before reportAmplitude and replaceFragment, because both read mItemID.
        handleIntent();
        reportAmplitude();
        setContentView(R.layout.activity_base_page);
        mTopBar = findViewById(R.id.title_bar_title);
        mTopBar.setText("精品绘本课程");
        mBackIcon = findViewById(R.id.title_bar_left_button);
        mBackIcon.setOnClickListener(this);
        mContainer = findViewById(R.id.fragment_container);
        // Kept in a field so that onActivityResult can later drive the fragment's pay page and
        // order requests.
        mQualityStoryFragment = QualityStoryFragment.findOrCreateFragment(getSupportFragmentManager());
        replaceFragment(mQualityStoryFragment);
    }

    private void reportAmplitude() {
        HashMap<String,Object> map = new HashMap<>();
        map.put("ID",mItemID);
        AmplitudeTracker.getInstance().logEventWithProperties("Item Order View",map);
    }

    private void handleIntent() {
        if (getIntent() != null) {
            mItemID = getIntent().getStringExtra("ITEM_ID");
        }

    }

    /**
     * Gives the fragment its arguments and shows it. An already attached fragment has its existing
     * arguments cleared and refilled rather than replaced, because setArguments may throw once the
     * fragment is attached and its state saved. If that attached fragment has no arguments, the
     * new ID is dropped. A new fragment is added under FRAGMENT_TAG and pushed on the back stack,
     * and commitAllowingStateLoss lets the commit run even after state is saved.
     */
    private void replaceFragment(QualityStoryFragment fragment) {
        final FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out
                , R.anim.right_slide_in, R.anim.right_slide_out);
        Bundle bundle = new Bundle();
        bundle.putString("ITEM_ID", mItemID);
        if (fragment.isAdded()) {
            final Bundle fragmentArgs = fragment.getArguments();
            if (fragmentArgs != null) {
                fragmentArgs.clear();
                fragmentArgs.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }
        if (!fragment.isAdded()) {
            fragTransaction.add(R.id.fragment_container, fragment, QualityStoryFragment.FRAGMENT_TAG);
            // Because the fragment sits on the back stack, super.onBackPressed pops it before
            // finish closes the activity.
            fragTransaction.addToBackStack(QualityStoryFragment.FRAGMENT_TAG);
        } else {
            fragTransaction.show(fragment);
        }
        fragTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_button) {
            finish();
        }
    }

    @Override
    protected QualityStoryActivityView getUi() {
        return QualityStoryPayPageActiivty.this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the Ping++ payment screen are handled. Non-OK results change nothing,
        // not even the pay button.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            //支付页面返回处理
            if (resultCode == Activity.RESULT_OK) {
                // Expected values are "cancel", "success" and "fail". Any other value leaves
                // errorType null, so nothing is reported.
                String result = data.getExtras().getString("pay_result");

                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");

                if(mQualityStoryFragment!=null && mQualityStoryFragment.isAdded()){
                    // Re-enables the fragment's pay button whatever the outcome, provided the
                    // fragment is attached.
                    mQualityStoryFragment.enablePayDialogBtn();
                }
                // Stays null on success, so only cancel ("Cancelled") and fail ("Unknown") reach
                // reportRevenueFail.
                String errorType=null;
                if(result.equals("cancel")){
                    //取消支付
                    if(mQualityStoryFragment!=null){
                        mQualityStoryFragment.hidePayPage();
                        // After a cancel the fragment hides its pay page and asks for the order
                        // result once, without retrying.
                        mQualityStoryFragment.requestOrderResultWithNoRetry();
                    }
                    errorType = "Cancelled";
                }
                if(result.equals("success")){
                    //支付成功，展示支付成功弹窗，调用后台服务。
                    showPaySuccessDialog();
                    if(mQualityStoryFragment!=null && mQualityStoryFragment.isAdded()){
                       mQualityStoryFragment.updateOrderNoStatusToServer();
                    }
                }
                if(result.equals("fail")){
                    //支付失败
                    SystemMsgService.showMessage(getString(R.string.pay_fail_notice));
                    errorType = "Unknown";
                }

                if (!TextUtils.isEmpty(errorType)) {
                    PurchaseEvents.reportRevenueFail(mItemID, "story", errorType, false);
                }
            }
        }
    }

    /**
     * The dialog is built on first use and then reused. This activity is its listener, so its
     * button leads to onBtnClick.
     */
    public void showPaySuccessDialog() {
        if (mStandPopDialog == null) {
            mStandPopDialog = new ConfigurableStandPopDialog(this);
            mStandPopDialog.setImageResource(R.drawable.wuminlan);
            mStandPopDialog.setContent(getString(R.string.story_pay_success_tips));
            mStandPopDialog.setShareText("OK");
            mStandPopDialog.setListener(this);
        }
        mStandPopDialog.show();
    }

    public void dismissPaySuccessDialog() {
        if (mStandPopDialog != null) {
            mStandPopDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Ignores null data or an empty status. Any other status replaces mPayResult and is logged,
     * but only "paid" reports success, shows the tip, closes the dialog, posts the same bus event
     * as onBtnClick and ends the page.
     */
    public void onReceivedPayResult(PingPPPayResult.Data data, String currentOrderNo, String channel, CouponListTemplate.Data couponInfo, int amount) {
        if (data != null && !TextUtils.isEmpty(data.status)) {
            mPayResult = data;
            if (data.status.equals("paid")) {
                reportLessonPurchaseSuccess();
                reportAvenueAmplitude(currentOrderNo, channel, couponInfo, amount);
                SystemMsgService.showMessage(getString(R.string.story_pay_success_tips));
                dismissPaySuccessDialog();
                EventBus.getInstance().post(new EventMessage(4121));
                onPaySuccessEnd();
            }
            JlglLog.logInfo(TAG, "onReceivedPayResult,status-->" + data.status);
        }
    }

    /**
     * Any exception from reportPurchase is caught and logged, so analytics cannot stop the success
     * path. The same amount is passed for both amount parameters.
     */
    private void reportAvenueAmplitude(String currentOrderNo, String paymentChannel, CouponListTemplate.Data couponInfo, int amount) {
        try {
            PurchaseEvents.reportPurchase(
                    mItemID,
                    "story",
                    "3400",
                    paymentChannel,
                    couponInfo,
                    amount,
                    amount,
                    null,
                    null,
                    false);
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.toString());
        }
    }

    public void reportLessonPurchaseSuccess() {
        HashMap<String,Object> map = new HashMap<>();
        map.put("ID",mItemID);
        map.put("Type","story");
        AmplitudeTracker.getInstance().logEventWithProperties("Item Purchase Success", map);
    }

    /**
     * On timeout the page shows the failure notice, closes the dialog and leaves, without any
     * revenue-fail report.
     */
    public void onReceivedPayResultTimeout() {
        JlglLog.logInfo(TAG, "onReceivedPayResultTimeout");
        SystemMsgService.showMessage(getString(R.string.pay_fail_notice));
        dismissPaySuccessDialog();
        onBackPressed();
    }

    @Override
    public void onBtnClick() {
        EventBus.getInstance().post(new EventMessage(4121));
        onPaySuccessEnd();
    }

    /**
     * Opens PurchasedGiftActivity only when mPayResult has non-empty content, image, button and
     * url. It passes the result and whether the page is landscape. The page is left through
     * onBackPressed in every case.
     */
    private void onPaySuccessEnd() {
        if (mPayResult != null && !TextUtils.isEmpty(mPayResult.content)
                && !TextUtils.isEmpty(mPayResult.content)
                && !TextUtils.isEmpty(mPayResult.image)
                && !TextUtils.isEmpty(mPayResult.button)
                && !TextUtils.isEmpty(mPayResult.url)) {
            Intent intent = new Intent(this, PurchasedGiftActivity.class);
            intent.putExtra("pingpp_result", mPayResult);
            intent.putExtra("landscape", getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            startActivity(intent);
        }
        onBackPressed();
    }
}
