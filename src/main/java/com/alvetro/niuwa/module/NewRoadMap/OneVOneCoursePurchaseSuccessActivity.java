/*
 * Shows the one-to-one course purchase success screen. It locks the orientation to landscape or
 * portrait based on a boolean intent extra, and closes when the back icon is tapped.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;

public class OneVOneCoursePurchaseSuccessActivity extends FragmentActivity {
  public static final String TAG = "OneVOneCoursePurchaseSuccessActivity";
  public boolean isLandscape;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // handleIntent runs first so that isLandscape is known before the orientation is requested.
    // ButterKnife.bind must follow setContentView, because the binding looks up back_icon in the
    // window content.
    handleIntent();
    setContentView(R.layout.layout_one_v_one_purchase_success);
    ButterKnife.bind(this);
    JlglLog.logInfo(TAG, "isLandscape oriention:%s", isLandscape);
    if (isLandscape) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  /**
   * Reads KEY_LANDSCAPE. If the intent is null or lacks the extra, isLandscape stays false and the
   * screen is shown in portrait.
   */
  private void handleIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      isLandscape = intent.getBooleanExtra("KEY_LANDSCAPE", false);
    }
  }

  @OnClick(R.id.back_icon)
  public void onClickBack() {
    // Skips finish when the activity is already finishing, for example when a second tap arrives
    // after the first has started closing it.
    if (!isFinishing()) {
      finish();
    }
  }

}
