package com.alvetro.niuwa.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A3: the WeChat app answers an authorisation with a code; WXEntryActivity signs in with it. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void signsInWithWeChatCode() {
        Backend.startForApp();
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> events = new ArrayList<>();
        EventBus.getInstance().toObservable(LoginEvent.class).subscribe(e -> events.add(e.code));

        // What the WeChat app sends back: an authorisation answer addressed to <package>.wxapi.WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "c0de";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + WXEntryActivity.WEI_XIN_LOGIN_APP_ID;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");

        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        for (int i = 0; i < 100 && !entry.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }

        assertTrue(events.toString(), events.contains(4179));
        assertTrue(entry.isFinishing());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("wechat", UserManager.getInstance().getUserInfo().data.typ);
    }
}
