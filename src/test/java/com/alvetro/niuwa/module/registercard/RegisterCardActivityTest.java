/*
 * Opens the check-in calendar and the check-in challenge through Learner.route, for a learner
 * signed in before each test, whose bid is kept in a field. One test checks the status and day
 * count and that the exit button finishes the screen. One checks the challenge link's target and
 * URL, the refresh script sent on resume, and that going back opens the super roadmap. One
 * recreates the calendar and checks that a single back press finishes it.
 */
package com.alvetro.niuwa.module.registercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapActivity;
import com.alvetro.niuwa.module.check.CheckWebActivity;
import com.alvetro.niuwa.module.write.jsscope.OriginalJsScope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The check-in calendar from its deep link shows today's check-in and the days studied; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCardActivityTest {

    /**
     * Set before each test; the expected challenge URL carries it.
     */
    private String bid;

    @Before
    public void signIn() {
        bid = Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        RegisterCardActivity screen = Learner.open(Learner.route("jlgl://attendance"));

        assertFalse(screen.isFinishing());
        View page = screen.getWindow().getDecorView();
        assertEquals("已打卡", OnScreen.text((TextView) Learner.find(page, R.id.status, null)));
        assertEquals("1天", OnScreen.text((TextView) Learner.find(page, R.id.progress, null)));

        OnScreen.tap(screen.findViewById(R.id.exit));
        assertTrue(screen.isFinishing());
    }

    /** The roadmap's check-in link opens the challenge page from the server; the page's way back leads to the super roadmap. */
    @Test
    public void checkLinkOpensTheChallengePageWhoseBackGoesToTheSuperRoadmap() {
        // The scheme is upper case here, and the assertion below still expects the check screen to
        // be the target.
        Intent link = Learner.route("JLGL://check?source=Roadmap");
        assertEquals(CheckWebActivity.class.getName(), link.getComponent().getClassName());
        // The expected URL is the backend's base, the page path, the bid and the link's source;
        // with bid b1 it ends in /checkin-challenge.html?bid=b1&source=Roadmap.
        assertEquals(Backend.startForApp() + "/checkin-challenge.html?bid=" + bid + "&source=Roadmap", link.getStringExtra("key_url"));

        // Only created, so the last loaded URL is still the page itself until start and resume
        // run.
        ActivityController<CheckWebActivity> screen = Robolectric.buildActivity(CheckWebActivity.class, link).create();
        CheckWebActivity page = screen.get();
        WebView web = Learner.webView(page.getWindow().getDecorView());
        assertEquals(link.getStringExtra("key_url"), shadowOf(web).getLastLoadedUrl());
        // Each return to the page tells it to refresh.
        screen.start().resume().visible();
        assertEquals("javascript:if(window.onpageshow){window.onpageshow()}", shadowOf(web).getLastLoadedUrl());

        OriginalJsScope.goBack(web);
        Learner.settle();
        assertTrue(page.isFinishing());
        Intent road = Learner.started();
        assertEquals(SuperRoadMapActivity.class.getName(), road.getComponent().getClassName());
        assertEquals("SUPER", road.getStringExtra("type"));
    }

    /** Made again by the system (a rotation, a restored process), the screen is there once: one back closes it. */
    @Test
    public void aRecreatedScreenClosesWithOneBack() {
        ActivityController<RegisterCardActivity> controller =
                Robolectric.buildActivity(RegisterCardActivity.class, Learner.route("jlgl://attendance")).setup();
        Learner.settle();
        // Settling before and after the recreate lets work posted by both instances run before the
        // back key is sent.
        controller.recreate();
        Learner.settle();
        RegisterCardActivity screen = controller.get();
        OnScreen.shown(screen.findViewById(R.id.exit));

        // A down event followed by an up event makes one back press.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(screen.isFinishing());
    }
}
