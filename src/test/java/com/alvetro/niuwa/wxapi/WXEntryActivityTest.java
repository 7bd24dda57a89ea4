/*
 * Plays the WeChat app's side of a login authorisation against WXEntryActivity, with Backend
 * started, and records every LoginEvent code posted on the EventBus. answer builds a SendAuth
 * response and lets the WeChat OpenSDK wrap it in the intent WeChat would send. It then launches
 * the activity on that intent and runs the looper until a condition holds. The tests check event
 * codes, whether the activity finishes, and what UserManager and the server hold afterwards, for a
 * sign-in, a bind to a signed-in guest and a cancel.
 */
package com.alvetro.niuwa.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.alvetro.niuwa.logic.network.ApiClient;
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
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The WeChat app answers an authorisation; WXEntryActivity signs in, binds, or tells of a cancel. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private final List<Integer> events = new ArrayList<>();
    /**
     * Keeps answer from subscribing to the EventBus more than once per test instance, so each
     * event is recorded once even when answer runs twice in one test.
     */
    private boolean listening;

    /** Hands WXEntryActivity what the WeChat app sends back, addressed to <package>.wxapi.WXEntryActivity. */
    private Activity answer(int errCode, String code, String state, BooleanSupplier done) {
        Backend.startForApp();
        Application app = RuntimeEnvironment.getApplication();
        if (!listening) {
            listening = true;
            EventBus.getInstance().toObservable(LoginEvent.class).subscribe(e -> events.add(e.code));
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        Bundle bundle = new Bundle();
        // The response is serialised into a bundle, the form in which the SDK carries it between
        // apps.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + WXEntryActivity.WEI_XIN_LOGIN_APP_ID;
        // The wrapper reports WeChat's package name, so the SDK builds the message as if WeChat
        // had sent it.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // Robolectric does not start the activity; it records the intent, which the test takes
        // back and launches itself.
        Intent answer = shadowOf(app).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");

        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // Each of up to 100 rounds moves the simulated clock 50 ms and sleeps 20 ms of real time,
        // giving the activity's work time to finish; the loop ends early once done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        return entry;
    }

    @Test
    public void signsInWithWeChatCode() {
        // A one-element array lets the lambda refer to the activity that answer returns.
        Activity[] entry = new Activity[1];
        entry[0] = answer(0, "c0de", null, () -> entry[0] != null && entry[0].isFinishing());

        assertTrue(events.toString(), events.contains(4179));
        assertTrue(entry[0].isFinishing());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("wechat", UserManager.getInstance().getUserInfo().data.typ);
    }

    @Test
    public void bindsWeChatToTheSignedInAccountOrTellsOfACancel() {
        Backend.startForApp();
        // Signs in as a fresh guest first, so that the bind_weichat answer finds a signed-in
        // account to bind to.
        UserManager.getInstance().onLoginSuccess(
                ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first());
        assertTrue(answer(0, "b1nd", "bind_weichat", () -> events.contains(4117)).isFinishing());

        assertTrue(events.toString(), events.contains(4117));
        assertTrue(UserManager.getInstance().isWechatBound());
        // Asks the server, not UserManager, whether the bind reached the account.
        assertTrue(ApiClient.getInstance().getApiService().getUser(null).toBlocking().first().data.bind.get("wechat"));

        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        events.clear();
        // -2 is the WeChat SDK's user-cancel code; the condition never holds, so all 100 rounds
        // run and every event can arrive before the exact list is checked.
        assertTrue(answer(-2, null, null, () -> false).isFinishing()); // a cancel closes it too
        // The cancel must give exactly these two codes, in this order, and nothing else.
        assertEquals(Arrays.asList(4145, 4098), events);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }
}
