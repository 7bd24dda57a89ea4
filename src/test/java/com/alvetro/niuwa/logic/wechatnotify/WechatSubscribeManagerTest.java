package com.alvetro.niuwa.logic.wechatnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A WeChat-subscribe reminder link asks WeChat; once WeChat says yes the server is told and a
 * tip shows over the current screen; asked again for that scene, the user is asked to confirm first.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatSubscribeManagerTest {
    private static final String LINK = "JLGL://general-subscribe?templateid=T1&sceneid=1001&desc=Reminder%20on&waitdesc=Already%20on";

    /** The text of the dialog that shows, which is then closed with its button. */
    private static String shownText(int button) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 300 && (dialog == null || !dialog.isShowing()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String text = OnScreen.text((TextView) dialog.findViewById(R.id.content));
        // the tip's button pulses; it is tapped as a pulse starts over, at its own size
        View tapped = dialog.findViewById(button);
        for (int i = 0; i < 10000 && (tapped.getScaleX() != 1f || tapped.getScaleY() != 1f); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        OnScreen.tap(tapped);
        assertFalse(dialog.isShowing());
        return text;
    }

    @Test
    public void aConfirmedSubscriptionIsReportedAndAskedAgainOnlyAfterConfirming() throws Exception {
        // Frames at the clock's pace: the tip's button pulses without end.
        ShadowChoreographer.setPaused(true);
        Backend.startForApp();
        UserManager.getInstance().onLoginSuccess(ApiClient.getInstance().getApiService().putGuestUser()
                .toBlocking().first());
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();

        UrlRouter.route(screen, LINK);
        SubscribeMessage.Resp resp = new SubscribeMessage.Resp();
        resp.scene = 1001;
        resp.openId = "wx-open-1";
        resp.action = "confirm";
        WechatSubscribeManager.getInstance().onSubscribeResp(resp);
        assertEquals("Reminder on", shownText(R.id.share_tv));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        UrlRouter.route(screen, LINK);
        assertEquals("Already on", shownText(R.id.understand));
    }
}
