/*
 * Drives LoginActivity through Robolectric with a login type and a source extra, and checks what
 * it does during launch. The WeChat type starts WxEntryProxyActivity carrying the source and
 * finishes, and the Sina type finishes without starting anything. Every assertion reads the
 * intents the shadow recorded during setup.
 */
package com.alvetro.niuwa.module.settings.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvetro.niuwa.wxapi.WxEntryProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The third-party login hand-off, as the bind-WeChat screen and the sign-in screen start it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Each launch carries the same source, so the WeChat test can check that it reaches the proxy
     * unchanged. setup() runs create, start and resume before returning.
     */
    private static Activity start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra(LoginActivity.KEY_LOGIN_TYPE, type);
        intent.putExtra(LoginActivity.KEY_SOURCE, "bind_weichat");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void weChatGoesThroughTheProxyWithItsSource() {
        Activity login = start(LoginActivity.LOGIN_TYPE.TYPE_WECHAT);

        Intent proxy = shadowOf(login).getNextStartedActivity();
        assertEquals(WxEntryProxyActivity.class.getName(), proxy.getComponent().getClassName());
        assertEquals("bind_weichat", proxy.getStringExtra("source"));
        assertTrue(login.isFinishing());
        // The proxy is launched from the recorded intent and must close at once as well.
        assertTrue(Robolectric.buildActivity(WxEntryProxyActivity.class, proxy).setup().get().isFinishing());
    }

    @Test
    public void weiboWithoutItsAppClosesWithoutSigningIn() {
        Activity login = start(LoginActivity.LOGIN_TYPE.TYPE_SINA);

        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
