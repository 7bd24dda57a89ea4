/*
 * Builds the ShanYan SDK one-tap login screen config. It sets the nav bar, logo, number field,
 * login button, privacy link and slogan, and adds a custom WeChat sign-up block. The block is a
 * RelativeLayout holding a text label and a rounded WeChat icon placed below it. A click checks
 * that WeChat is installed, logs an analytics event through AmplitudeTracker, and opens
 * LoginActivity with a login type and source. Each call creates new views for the given Context.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.utils.AbScreenUtils;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class ShanyanAuthViewFactory {

    public static com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig buildShanyanAuthView(Context context) {

        // Container for the custom WeChat entry, with a fixed top margin converted from dp.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 380 dp top margin is converted to pixels for this device. The builder offsets below
        // are passed as plain numbers to the SDK.
        relativeLayoutParams.setMargins(0, AbScreenUtils.dp2px(context, 380), 0, 0);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(relativeLayoutParams);

        TextView loginEntryTextView = new TextView(context);
        // The id is needed so the icon can be laid out BELOW this text.
        loginEntryTextView.setId(R.id.shanyan_txt);
        loginEntryTextView.setText("使用微信注册");
        loginEntryTextView.setTextColor(0xffb3b3b3);
        loginEntryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loginEntryTextView.setLayoutParams(textParams);
        relativeLayout.addView(loginEntryTextView);

        RoundedImageView imageView = new RoundedImageView(context);
        imageView.setImageResource(R.drawable.icon_login_wechat);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // BELOW refers to the label's id, so the label must stay in the same RelativeLayout.
        imageParams.addRule(RelativeLayout.BELOW, R.id.shanyan_txt);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageParams.setMargins(0, AbScreenUtils.dp2px(context, 10), 0, 0);
        imageView.setLayoutParams(imageParams);
        relativeLayout.addView(imageView);

                // Offsets run logo 100, number field 140, slogan 195, button 220, which keeps that
                // top-to-bottom order. The privacy text is placed from the bottom instead.
                com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig authCode = new com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig.Builder()
                .setNavColor(Color.WHITE)

                .setNavText("还差最后一步")
                .setNavTextColor(0xff404040)
                .setNavReturnImgPath("nav_icon_back")
                .setLogoImgPath("icon_logo")
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoOffsetY(100)
                .setLogoHidden(false)
                .setNumberColor(0xff404040)
                .setNumFieldOffsetY(140)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath("btn_login_shanyan")
                .setLogBtnOffsetY(220)

                .setAppPrivacyOne("示例应用用户协议", "https://app.example/terms.html")
                .setAppPrivacyColor(0xff666666,0xff0085d0)
                .setPrivacyOffsetBottomY(30)
                .setSloganTextColor(0xff999999)
                .setSloganOffsetY(195)
                .addCustomView(relativeLayout, true, false, new com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context,View view) {
                        // Without WeChat, the click only shows a message and stops before any
                        // event or navigation.
                        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                            SystemMsgService.showMessage(context.getString(R.string.fail_to_wechat));
                            return;
                        }

                        Map<String,Object> map = new HashMap<>();
                        // The flags are sent as strings, not booleans.
                        map.put("CanSkip","False");
                        map.put("Onboarding","True");
                        map.put("OneStepMobileRegistration","True");
                        map.put("ButtonType", "Wechat");
                        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Sign Up Click",map);

                        Intent intent = new Intent(context, LoginActivity.class);
                        Bundle bundle = new Bundle();
                        // login_type and source are extras for LoginActivity to read. The source
                        // string tags this WeChat path.
                        bundle.putInt("login_type", 4097);
                        bundle.putString("source", "guest_upgrade_weichat_with_login");
                        intent.putExtras(bundle);
                        // No FLAG_ACTIVITY_NEW_TASK is set here, unlike the intents in AppUtils,
                        // so this start depends on the context the SDK passes to onClick.
                        context.startActivity(intent);

                    }
                })
                .build();
        return authCode;
    }

}
