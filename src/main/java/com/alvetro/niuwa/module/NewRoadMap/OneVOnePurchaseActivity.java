/*
 * Runs the one-to-one course purchase flow in the in-app web page and listens for a
 * completed-purchase broadcast while the screen is alive. When that broadcast arrives, it opens
 * the success screen. The receiver is registered in onCreate and unregistered in onDestroy. Its
 * callback passes along whether this screen is landscape, so the success screen uses the same
 * orientation. When the purchase must be made on a phone, the screen shows a message and opens a
 * purchase-completion page instead.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.alvetro.niuwa.services.SystemMsgService;

public class OneVOnePurchaseActivity extends InternalWebActivity implements
  CompletePurchasedReceiver.PayResultListener {
  public static final String TAG = "OneVOnePurchaseActivity";
  /**
   * Set only by registerCompletedPurchasedReceiver. The null check when unregistering covers the
   * case where it was never set.
   */
  private CompletePurchasedReceiver mCompletedPurchasedReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    registerCompletedPurchasedReceiver();
  }

  @Override
  protected CharSequence getLessonId() {
    // Reports mPurchaseSource in place of a lesson id.
    return mPurchaseSource;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unRegisterPurchasedReceiver();
  }

  private void registerCompletedPurchasedReceiver() {
    mCompletedPurchasedReceiver = new CompletePurchasedReceiver(this);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED);
    registerReceiver(mCompletedPurchasedReceiver, intentFilter);
  }

  public void unRegisterPurchasedReceiver() {
    if (mCompletedPurchasedReceiver != null) {
      unregisterReceiver(mCompletedPurchasedReceiver);
    }
  }

  @Override
  public void onReceivedSuccessPayResult() {
    JlglLog.logInfo(TAG, "onReceivedSuccessPayResult...");
    Intent intent = new Intent(this, OneVOneCoursePurchaseSuccessActivity.class);
    // True only when this activity requested landscape. Any other requested orientation, including
    // unspecified, makes the success screen portrait.
    intent.putExtra("KEY_LANDSCAPE", getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    startActivity(intent);
  }

  @Override
  protected void goToMobilePage() {
    // 提示用户使用手机打开购买
    SystemMsgService.showMessage(getString(R.string.purchase_one_v_one_course_phone_sub_title));
    // The same string resource is used both for the toast message and for the completion page,
    // tagged PURCHASE_ONE_V_ONE_COURSE.
    startActivity(OnBoardingIntentHelper.makeIntentForPurchaseCompletion(this, R.string.purchase_one_v_one_course_phone_sub_title, "PURCHASE_ONE_V_ONE_COURSE"));
  }

  @Override
  public String getRevenueType() {
    return "1v1";
  }

  @Override
  public String getType() {
    return "1v1";
  }
}
