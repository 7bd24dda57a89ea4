/*
 * Shows the unlock page for a story lesson. It reads the lesson ID, title, lesson URL and order
 * target from the intent, logs a view event and hosts QualityStoryUnLockedFragment, which is
 * passed only the order target. The fragment starts the scan screen on this activity, so the scan
 * result arrives in onActivityResult here. A non-empty result goes to the presenter with the
 * current baby ID and the lesson ID. When the server replies, the presenter calls
 * reportStoryScanSuccess, which opens the lesson URL in InternalWebActivity, and then exit, which
 * closes this page.
 */
package com.alvetro.niuwa.module.story;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.dialog.ConnectUsDialog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

import java.util.HashMap;

public class QualityStoryUnLockedActivity extends BaseMvpActivity<QualityStoryUnlockedActivityPresenter, QualityStoryUnlockedActivityView> implements View.OnClickListener, QualityStoryUnlockedActivityView {
    public static final String TAG = QualityStoryUnLockedActivity.class.getSimpleName();
    /**
     * Intent extra key for the lesson page URL opened after a successful scan.
     */
    public static final String STORY_LESSON_URL = "STORY_LESSON_URL";
    /**
     * Intent extra key, and also the argument key the fragment reads. Its value is
     * "STORY_LESSON_TARGET", which differs from the constant's name, so callers must use the
     * constant.
     */
    public static final String STORY_LESSON_ORDER_TARGET = "STORY_LESSON_TARGET";

    private TextView mTopBar;
    private ImageView mBackIcon;
    private RelativeLayout mContainer;
    private ConnectUsDialog mConnectUsDialog;

    private String mLessonId;
    private String mBid;
    private String mStoryTitle;
    private String mStoryLessonUrl;
    private String mStoryOrderTarget;
    private RelativeLayout mTopBarLayout;

    @Override
    protected QualityStoryUnlockedActivityPresenter createPresenter() {
        return new QualityStoryUnlockedActivityPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        reportAmplitude();
        // Read once at creation and sent with the scan report in onActivityResult.
        mBid = UserManager.getInstance().getCurrentBabyId();
        setContentView(R.layout.activity_base_right_page);
        mTopBar = findViewById(R.id.title_bar_title);
        mTopBar.setText(mStoryTitle);
        mBackIcon = findViewById(R.id.title_bar_left_button);
        // The left button shows a close icon and finishes the page.
        mBackIcon.setImageResource(R.drawable.nav_round_icon_close1);
        mBackIcon.setOnClickListener(this);
        // The right button opens the contact dialog through getConnectUsDialog.
        findViewById(R.id.title_bar_right_button).setOnClickListener(this);
        mContainer = findViewById(R.id.fragment_container);
        replaceFragment(QualityStoryUnLockedFragment.findOrCreateFragment(getSupportFragmentManager()));
    }

    private void reportAmplitude() {
        HashMap<String,Object> map = new HashMap<>();
        map.put("ID", mLessonId);
        AmplitudeTracker.getInstance().logEventWithProperties("Wuminlan Unlock View",map);
    }

    private void handleIntent() {
        if (getIntent() != null) {
            mLessonId = getIntent().getStringExtra("COURSE_ID");
            mStoryTitle = getIntent().getStringExtra("title");
            mStoryLessonUrl = getIntent().getStringExtra(STORY_LESSON_URL);
            mStoryOrderTarget = getIntent().getStringExtra(STORY_LESSON_ORDER_TARGET);
        }

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.title_bar_left_button:
                this.finish();
                break;
            case R.id.title_bar_right_button:
                getConnectUsDialog().show();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the dialog on first use and returns the same instance afterwards.
     */
    public ConnectUsDialog getConnectUsDialog() {
        if (mConnectUsDialog == null) {
            mConnectUsDialog = new ConnectUsDialog(this);
        }
        return mConnectUsDialog;
    }

    /**
     * Gives the fragment the order target and shows it. An already attached fragment has its
     * existing arguments cleared and refilled instead of replaced. If it has no arguments, the
     * target is dropped. A new fragment is added under FRAGMENT_TAG and put on the back stack, and
     * commitAllowingStateLoss avoids a throw after state is saved.
     */
    private void replaceFragment(QualityStoryUnLockedFragment fragment) {
        final FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out
                , R.anim.right_slide_in, R.anim.right_slide_out);
        Bundle bundle = new Bundle();
        bundle.putString(STORY_LESSON_ORDER_TARGET,mStoryOrderTarget);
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
            fragTransaction.add(R.id.fragment_container, fragment, QualityStoryUnLockedFragment.FRAGMENT_TAG);
            fragTransaction.addToBackStack(QualityStoryUnLockedFragment.FRAGMENT_TAG);
        } else {
            fragTransaction.show(fragment);
        }
        fragTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected QualityStoryUnlockedActivityView getUi() {
        return QualityStoryUnLockedActivity.this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"onActivityResult,requestCode-->" + requestCode + "resultCode-->" + resultCode);
        // requestCode is not checked, so any OK result with a non-empty "result" extra counts as a
        // scan. The fragment starts the scan with request code 0.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            //处理扫描结果
            String result = data.getExtras().getString("result");
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // The success event is logged at once, before the server replies. The server's reply
            // later comes back through reportStoryScanSuccess and exit.
            getPresenter().reportStoryScanSuccess(mBid, mLessonId, result);
            reportStoryScanSuccessAmplitude();
        }
    }

    private void reportStoryScanSuccessAmplitude() {
        HashMap<String,Object> map = new HashMap<>();
        map.put("ID",mLessonId);
        AmplitudeTracker.getInstance().logEventWithProperties("Wuminlan Unlock Success",map);
    }

    @Override
    public void reportStoryScanSuccess() {
        Intent intent = new Intent(this, InternalWebActivity.class);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("SHARE_TYPE", 11);
        intent.putExtra("SHARE_THUMB", "http://static.example//wml/storylesson/icon/thumb.png");
        intent.putExtra("key_url", mStoryLessonUrl);
        startActivity(intent);
    }

    @Override
    public void exit() {
        onBackPressed();
    }
}
