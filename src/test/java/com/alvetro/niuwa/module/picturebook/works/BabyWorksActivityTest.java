package com.alvetro.niuwa.module.picturebook.works;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The baby's works page lists the takes a lesson's speaking task was posted done with (SpeakActivityTest says and posts them). */
@RunWith(RobolectricTestRunner.class)
public class BabyWorksActivityTest {

    @Test
    public void aSpeakingTaskPostedWithItsTakesIsListedAmongTheWorks() throws Exception {
        String bid = Learner.signIn();
        // the speaking card of unit 1's first course, posted done with its uploaded take, as the speaking screen posts it
        Learner.postSpeakingCard(bid, "100");

        Intent started = Learner.route(UrlRouter.STORYBOOK_WORKS_URL);
        assertEquals(BabyWorksActivity.class.getName(), started.getComponent().getClassName());
        BabyWorksActivity activity = Robolectric.buildActivity(BabyWorksActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.record_list);
        Learner.settleUntil(() -> list.getChildCount() > 0);
        assertEquals(1, list.getChildCount());
        // the work shows under its course's title
        assertEquals("Greetings", OnScreen.text((TextView) list.getChildAt(0).findViewById(R.id.works_title)));
    }

    @Test
    public void aBabyWithNoWorksIsToldItHasNone() throws Exception {
        Learner.signIn();

        BabyWorksActivity activity = Robolectric.buildActivity(BabyWorksActivity.class,
                Learner.route(UrlRouter.STORYBOOK_WORKS_URL)).setup().get();
        TextView empty = activity.findViewById(R.id.empty_record);
        Learner.settleUntil(() -> empty.getVisibility() == android.view.View.VISIBLE);
        assertEquals(activity.getString(R.string.baby_works_empty), OnScreen.text(OnScreen.shown(empty)));
    }
}
