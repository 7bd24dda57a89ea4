package com.alvetro.niuwa.module.NewRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The roadmap's "change level" chooser reopens the road at the chosen level. */
@RunWith(RobolectricTestRunner.class)
public class LevelChoiceFragmentTest {

    private NewRoadMapActivity road;
    private LevelChoiceFragment chooser;

    @Before
    public void openChooser() {
        // Frames at the clock's pace: the road's lesson breathes without end, which would keep an idle going.
        ShadowChoreographer.setPaused(true);
        Learner.signIn();
        UrlRouter.route(RuntimeEnvironment.getApplication(), "JLGL://lesson-list?lv=L1MC");
        road = Learner.open(Learner.started());
        road.findViewById(R.id.level_container).performClick();
        road.getSupportFragmentManager().executePendingTransactions();
        chooser = (LevelChoiceFragment) road.getSupportFragmentManager().findFragmentByTag(LevelChoiceFragment.FRAGMENT_TAG);
        Learner.settle();
    }

    private void tapCard(int position) {
        RecyclerView cards = chooser.mRecyclerView;
        cards.scrollToPosition(position);
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 800);
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void choosingLevelTwoReopensTheRoadThere() {
        tapCard(3);

        assertTrue(road.isFinishing());
        Intent next = Learner.started();
        assertEquals(NewRoadMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("L2MC", next.getStringExtra("server_lv"));
        NewRoadMapActivity levelTwo = Learner.open(next);
        assertFalse(levelTwo.isFinishing());
    }

    @Test
    public void levelFourIsNotOpenYet() {
        tapCard(5);
        Learner.settle();

        assertFalse(road.isFinishing());
        assertEquals("敬请期待", Learner.lastMessage());
    }
}
