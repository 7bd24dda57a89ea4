/*
 * Shows the unlock instructions. Three of the top images are scaled to the screen width, the
 * "next" button starts a camera scan, and the third image routes to the order target. That target
 * comes from the arguments QualityStoryUnLockedActivity sets. The scan is started on the host
 * activity, so its result reaches the host's onActivityResult, not this fragment.
 */
package com.alvetro.niuwa.module.story;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.dialog.ConnectUsDialog;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.Action;

public class QualityStoryUnLockedFragment extends BaseMvpFragment<QualityStoryUnlockedFragmentPresenter, QualityStoryUnlockedFragmentView> implements View.OnClickListener, QualityStoryUnlockedFragmentView {
    public static final String TAG = QualityStoryUnLockedFragment.class.getSimpleName();
    /**
     * Used both as the fragment manager tag and as the back-stack entry name.
     */
    public static final String FRAGMENT_TAG = QualityStoryUnLockedFragment.class.getCanonicalName();

    private ImageView mConnnectUs;
    private TextView mActionNext;

    private View mRootView;

    private ConnectUsDialog mConnectUsDialog;

    /**
     * Route read from the arguments in onCreate. It is null when the arguments or the key are
     * missing.
     */
    private String orderTaget;

    public QualityStoryUnLockedFragment() {

    }

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, for example after recreation, or
     * else a new unattached one. The caller then sets its arguments and adds it.
     */
    public static QualityStoryUnLockedFragment findOrCreateFragment(FragmentManager fragManager) {
        QualityStoryUnLockedFragment qualityFragment = (QualityStoryUnLockedFragment) fragManager.findFragmentByTag(FRAGMENT_TAG);
        if (qualityFragment == null) {
            JlglLog.logDebug(TAG, "[findOrCreateFragment] create new fragment");
            qualityFragment = new QualityStoryUnLockedFragment();
        }
        return qualityFragment;
    }

    @Override
    protected QualityStoryUnlockedFragmentView getUi() {
        return QualityStoryUnLockedFragment.this;
    }

    @Override
    protected QualityStoryUnlockedFragmentPresenter createPresenter() {
        return new QualityStoryUnlockedFragmentPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only here. A later refill of the arguments of an already created
        // fragment does not update orderTaget.
        Bundle bundle = getArguments();
        if(bundle != null){
            orderTaget = bundle.getString(QualityStoryUnLockedActivity.STORY_LESSON_ORDER_TARGET);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        mRootView = inflater.inflate(R.layout.fragment_qualitystoryunlocked, null);
        mActionNext = (TextView) mRootView.findViewById(R.id.action_next);
        mActionNext.setOnClickListener(this);

        ImageView iv_top_1 = mRootView.findViewById(R.id.iv_top_1);
        calculatorHeight(iv_top_1);
        ImageView iv_top_2 = mRootView.findViewById(R.id.iv_top_2);
        calculatorHeight(iv_top_2);
        ImageView iv_top_3 = mRootView.findViewById(R.id.iv_top_3);
        // This image is not resized; it only opens the order detail.
        iv_top_3.setOnClickListener(this);
        ImageView iv_top_4 = mRootView.findViewById(R.id.iv_top_4);
        calculatorHeight(iv_top_4);
        return mRootView;
    }

    // Scales the view's height to the screen width, keeping the drawable's aspect ratio
    private void calculatorHeight(ImageView view) {
        Drawable drawable = view.getDrawable();
        int intrinsicHeight=drawable.getMinimumHeight();
        int intrinsicWidth=drawable.getMinimumWidth();
        // Multiplying before dividing keeps integer precision. For example, a screen width of 1080
        // with a 750×500 drawable gives 1080*500/750 = 720.
        int height=DeviceUtil.getScreenWidth()*intrinsicHeight/intrinsicWidth;
        ViewGroup.LayoutParams params=view.getLayoutParams();
        params.height=height;
        view.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_next:
                goToCaptureActivity();
                break;
            case R.id.iv_top_3:
                goOrderDetail();
                break;
        }
    }

    private void goOrderDetail(){
        // Hands the stored route to UrlRouter with this fragment's context.
        UrlRouter.route(getContext(),orderTaget);
    }

    public ConnectUsDialog getConnectUsDialog() {
        if (mConnectUsDialog == null) {
            mConnectUsDialog = new ConnectUsDialog(getActivity());
        }
        return mConnectUsDialog;
    }

    private void goToCaptureActivity() {
        // The scan intent is built only inside the action run after the camera permission check.
        PermissionUtilsKt.checkPermission(this, getActivity(), Manifest.permission.CAMERA, new Action() {
            @Override
            public void onAction(Object data) {
                Intent intent =CaptureActivity.makeIntentForStoryBookUnLock(getActivity());
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                // Started on the activity with request code 0, so the result goes to
                // QualityStoryUnLockedActivity.onActivityResult, which does not check the code.
                getActivity().startActivityForResult(intent, 0);
            }
        }, null);
    }
}
