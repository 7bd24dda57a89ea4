/*
 * Screen offering a single account-binding action, plus a back button and a link to the user
 * agreement. Creating the view logs a sign-up view event and subscribes to LoginEvents from the
 * EventBus. Type 4135 or 4117 closes the host activity. Type 4132 shows a dialog whose confirm
 * button starts the phone-number flow for a result. A RESULT_OK return from that flow shows a
 * success message and closes the activity.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.TextHighlighter;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WxBindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Rebuilt on each 4132 event; the field lets the button listeners dismiss the current
     * instance.
     */
    private Dialog mWxBoundDialog;
    public static final String FRAGMENT_TAG = "WxBindFragment";

    /**
     * Matched in onActivityResult to recognise the result of the phone flow started by
     * goMobilePhone.
     */
    private static final int REQUEST_MOBILE_INFO = 12345;

    private TextView mUserAgreeMent;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the layout's root are not applied
        // against the container.
        View root = inflater.inflate(R.layout.fragment_bind_wx, null);
        initView(root);
        // Runs on every view creation, so a recreated view logs the event again.
        reportView();
        return root;
    }

    private void reportView() {
        Map<String, Object> properties = new HashMap<>();
        // Onboarding is always reported as false and Type as SignUp, however the screen was
        // reached.
        properties.put("Onboarding", EventUtils.booleanToString(false));
        properties.put("Type", "SignUp");
        AmplitudeTracker.getInstance().logEventWithProperties("Wechat Sign Up View", properties);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subscription is made only once the view exists and is kept in the subscription set
        // that BaseFragment provides.
        addObserver();
    }

    private void initView(View root) {
        root.findViewById(R.id.btn_bind_weixin).setOnClickListener(this);
        root.findViewById(R.id.button_back).setOnClickListener(this);
        mUserAgreeMent = (TextView) root.findViewById(R.id.user_agreement);
        // Passes offsets 9 and 19 into the agreement string as the highlighted span; these offsets
        // are tied to that string's wording.
        TextHighlighter.setColoredText(getString(R.string.agree_deal_once_registration), mUserAgreeMent, 9, 19);
        mUserAgreeMent.setOnClickListener(this);
    }

    private void addObserver() {
        // Observed on the main thread so the handlers can show dialogs and finish the activity.
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent event) {
                        handleLoginEvent(event);
                    }

                    public void handleLoginEvent(LoginEvent event) {
                        // Type 4135 only closes the activity, 4132 opens the dialog, 4117 shows a
                        // success message and then closes; any other type is ignored.
                        switch (event.type) {
                            case 4135:
                                finishActivity();
                                break;
                            case 4132:
                                showWxBoundDialog();
                                break;
                            case 4117:
                                SystemMsgService.showMessage("绑定成功");
                                finishActivity();
                                break;
                            default:
                                break;
                        }
                    }

                }));
    }

    private void finishActivity() {
        getActivity().finish();
    }

    private void showWxBoundDialog() {
        // Any exception while building or showing the dialog is printed and swallowed, so the
        // screen stays as it was.
        try {
            mWxBoundDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
            Window window = mWxBoundDialog.getWindow();
            window.getAttributes();
            mWxBoundDialog.setContentView(R.layout.layout_standardexitfragment);
            TextView alertText = (TextView) mWxBoundDialog.findViewById(R.id.alert_text);
            alertText.setText("该微信已被绑定，您是否选择绑定手机号");
            Button confirm = (Button) mWxBoundDialog.findViewById(R.id.confirm);
            confirm.setText("绑定手机号");
            Button mLgButton = (Button) mWxBoundDialog.findViewById(R.id.cancel);
            mLgButton.setText("取消");
            // Four fifths of the screen width, e.g. a 1080 px screen gives 864 px; the height
            // wraps the content.
            int lpWidth = DeviceUtil.getScreenWidth() * 4 / 5;
            window.setLayout(lpWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Back key and outside touches dismiss the dialog without starting the phone flow.
            mWxBoundDialog.setCancelable(true);
            mWxBoundDialog.setCanceledOnTouchOutside(true);
            mWxBoundDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWxBoundDialog.dismiss();
                }
            });
            mWxBoundDialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the phone activity starts so it is not still showing when
                    // the user returns.
                    mWxBoundDialog.dismiss();
                    goMobilePhone();
                }
            });
            mWxBoundDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void goMobilePhone() {
        // Reuses the purchase-completion intent with the phone registration subtitle and the
        // PURCHASE_GET_CHARGE tag; its result returns under REQUEST_MOBILE_INFO.
        Intent intent = OnBoardingIntentHelper.makeIntentForPurchaseCompletion(getActivity(),
                R.string.purchase_register_phone_sub_title, "PURCHASE_GET_CHARGE");
        startActivityForResult(intent, REQUEST_MOBILE_INFO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MOBILE_INFO) {
            // Only RESULT_OK counts; a cancelled phone flow leaves this screen open.
            if (resultCode == Activity.RESULT_OK) {
                SystemMsgService.showMessage("绑定成功");
                finishActivity();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_weixin:
                // Started without requesting a result, so this fragment reacts only to the
                // LoginEvents its bus subscription receives.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("login_type", 4097);
                bundle.putString("source", "guest_upgrade_wechat");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.button_back:
                finishActivity();
                break;
            case R.id.user_agreement:
                // Reuses the intent variable declared in the first case, since all cases of a Java
                // switch share one scope.
                intent = new Intent(getActivity(), InternalWebActivity.class);
                intent.putExtra("key_url", "https://app.example/terms.html");
                startActivity(intent);
                break;
        }
    }
}
