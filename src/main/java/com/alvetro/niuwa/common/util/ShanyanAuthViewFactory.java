package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.f.c;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class ShanyanAuthViewFactory {

    public static com.chuanglan.shanyan_sdk.e.a_2 buildShanyanAuthView(Context context) {

        // Container for the custom WeChat entry, with a fixed top margin passed through c.a.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.setMargins(0, c.a(context, 380), 0, 0);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(relativeLayoutParams);

        TextView loginEntryTextView = new TextView(context);
        // The id is required so the icon below can be placed with RelativeLayout.BELOW.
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
        imageParams.addRule(RelativeLayout.BELOW, R.id.shanyan_txt);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageParams.setMargins(0, c.a(context, 10), 0, 0);
        imageView.setLayoutParams(imageParams);
        relativeLayout.addView(imageView);

        // The SDK reads the builder values positionally by method. Reordering or swapping
        // same-named calls with different argument types changes which setting each value feeds.
        com.chuanglan.shanyan_sdk.e.a_2 authCode = new com.chuanglan.shanyan_sdk.e.a_2.a_3()
                .a(Color.WHITE)

                .a("还差最后一步")
                .b(0xff404040)
                .b("nav_icon_back")
                .c("icon_logo")
                .c(70)
                .d(70)
                .e(100)
                .a(false)
                .f(0xff404040)
                .g(140)
                .d("本机号码一键登录")
                .i(Color.WHITE)
                .e("btn_login_shanyan")
                .h(220)

                .a("示例应用用户协议", "https://app.example/terms.html")
                .a(0xff666666,0xff0085d0)
                .j(30)
                .l(0xff999999)
                .k(195)
                .a(relativeLayout, true, false, new com.chuanglan.shanyan_sdk.d.c() {
                    @Override
                    public void onClick(Context context,View view) {
                        // Stops before tracking or navigation, so no sign-up event is logged when
                        // WeChat is missing.
                        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                            SystemMsgService.showMessage(context.getString(R.string.fail_to_wechat));
                            return;
                        }

                        // The event properties are sent as the strings "True"/"False", not
                        // booleans.
                        Map<String,Object> map = new HashMap<>();
                        map.put("CanSkip","False");
                        map.put("Onboarding","True");
                        map.put("OneStepMobileRegistration","True");
                        map.put("ButtonType", "Wechat");
                        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Sign Up Click",map);

                        Intent intent = new Intent(context, LoginActivity.class);
                        Bundle bundle = new Bundle();
                        // LoginActivity reads "login_type" and "source" from these extras. The
                        // values must stay in step with what it expects.
                        bundle.putInt("login_type", 4097);
                        bundle.putString("source", "guest_upgrade_weichat_with_login");
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                })
                .a();
        return authCode;
    }

}
