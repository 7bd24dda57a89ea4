package com.alvetro.niuwa.module.speak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.PlayerFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P2: the speaking-card link opens the parent-child speaking cards with the sentences of its resource. */
@RunWith(RobolectricTestRunner.class)
public class ParentSpeakActivityTest {

    /** The card's restarting animation would otherwise run on in the next test class's looper. */
    @After
    public void stopAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @Test
    public void speakCardLinkShowsTheCardsToSay() throws Exception {
        PlayerFixture.signInWithBaby();
        Intent started = PlayerFixture.route(UrlRouter.SPEAK_CARD_URL + "?rid=fc-u1-c1");
        assertEquals(ParentSpeakActivity.class.getName(), started.getComponent().getClassName());
        ParentSpeakActivity activity = Robolectric.buildActivity(ParentSpeakActivity.class, started).setup().get();
        TextView page = activity.findViewById(R.id.pageNum);
        PlayerFixture.idleUntil(() -> page.getText().toString().endsWith("/2"));
        assertEquals("1/2", page.getText().toString());
    }
}
