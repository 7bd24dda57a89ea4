package com.alvetro.niuwa.module.onboading.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.TextHighlighter;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.WechatSignUpPresenter;
import com.alvetro.niuwa.module.onboading.view.WechatSignUpView;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Offers the onboarding sign-up choices: WeChat login when WeChat is installed, registration by
 * mobile phone, skipping, and a user agreement link. The install check runs once in onCreate.
 * onCreateView then uses it to decide whether the WeChat row is shown and how the mobile row is
 * styled. The mobile row opens MobilePhoneFragment through the host callback, the WeChat row
 * starts LoginActivity, and skipping leaves the flow through exitDirectly(false).
 */
public class WeChatSignUpFragment extends OnBoardBaseMvpFragment<WechatSignUpPresenter, WechatSignUpView> implements View.OnClickListener,WechatSignUpView {
    public static final String FRAGMENT_TAG = WeChatSignUpFragment.class.getCanonicalName();
    /**
     * Set once in onCreate. Installing or removing WeChat later takes effect only when the
     * fragment is created again.
     */
    private boolean isInstalledWeChat = false;
    private String mFlag;

    @Override
    protected WechatSignUpPresenter createPresenter() {
        return new WechatSignUpPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation rather than per view, so returning from the back stack
        // does not log the view event again. The user property is set before the event is sent.
        AmplitudeTracker.getInstance().setUserProperty("TestPlan_AttendClassProcess", UserManager.getAbGroup(1));
        Map<String, Object> oAmplitudeEventProperties = new HashMap<>();
        oAmplitudeEventProperties.put("Onboarding", EventUtils.booleanToString(true));
        oAmplitudeEventProperties.put("Type", "SignUp");
        AmplitudeTracker.getInstance().logEventWithProperties("Wechat Sign Up View", oAmplitudeEventProperties);

        isInstalledWeChat = AppInstallChecker.getInstance().isWeChatInstalled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_wechat_signup, container, false);
        RelativeLayout wechatLayout = (RelativeLayout) view.findViewById(R.id.wechat_register_container);
        RelativeLayout mobileLayout = (RelativeLayout) view.findViewById(R.id.mobile_register_container);
        TextView mobilePhoneTextView = (TextView) view.findViewById(R.id.mobile_phone_register);
        // Without WeChat, its row is hidden and never gets a click binding. The mobile row takes
        // the filled background and white text instead.
        if (!isInstalledWeChat) {
            wechatLayout.setVisibility(View.GONE);
            mobileLayout.setBackground(getResources().getDrawable(R.drawable.confirm_sign_out_normal_shape));
            mobilePhoneTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            ClickManager.bindClick(wechatLayout, new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    goToWeChatRegister();
                }
            });
        }
        ClickManager.bindClick(mobileLayout, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                gotoMobilePhone();
            }
        });



        ClickManager.bindClick((TextView) view.findViewById(R.id.skip), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                performSkipAction();
            }
        });

        TextView sException = (TextView) view.findViewById(R.id.user_agreement);
        // Characters 9 to 19 of the agreement string are colored. Changing the wording of that
        // string means updating these indexes as well.
        TextHighlighter.setColoredText(getString(R.string.agree_deal_once_registration), sException, 9, 19);
        // The fragment itself handles this click; onClick matches it by view id.
        sException.setOnClickListener(this);
        return view;
    }

    private void gotoMobilePhone() {
        MobilePhoneFragment fragment = ((MobilePhoneFragment) getFragmentManager().findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG));
        if (fragment == null) {
            fragment = new MobilePhoneFragment();
        }
        // The cast requires the host to be an OnBoardingActivity, and the sub-type is copied from
        // it. The "ONBOARDING" flag marks the phone screen as opened from this flow.
        fragment.setType(((OnBoardingActivity)getActivity()).mSubType);
        fragment.setFlag("ONBOARDING");
        if (getCallBack() != null) {
            getCallBack().switchContent(fragment);
        }
    }


    private void goToWeChatRegister() {
        if (!isInstalledWeChat) {
            SystemMsgService.showMessage(getString(R.string.fail_to_wechat));
        } else {
            loginNow();
        }
    }


    /**
     * Starts LoginActivity with a login type and a source string in the extras bundle. Those
     * values are read by LoginActivity, not by this fragment.
     */
    private void loginNow() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", 4097);
        bundle.putString("source", "guest_upgrade_weichat_with_login");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected WechatSignUpView getUi() {
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Skipping is ignored once the fragment is detached. Otherwise it exits with false, unlike the
     * success paths in the other onboarding fragments, which pass true.
     */
    private void performSkipAction() {
        if (!isAdded()) {
            return;
        }
        if (getCallBack() != null) {
            getCallBack().exitDirectly(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getFlag() {
        return mFlag;
    }

    public void setFlag(String flag) {
        this.mFlag = flag;
    }

    @Override
    public void onClick(View v) {
        // The agreement link opens InternalWebActivity, passing the page address in the "key_url"
        // extra.
        if(v.getId() == R.id.user_agreement){
            Intent intent = new Intent(getActivity(), InternalWebActivity.class);
            intent.putExtra("key_url", "https://app.example/terms.html");
            startActivity(intent);
        }
    }
}
