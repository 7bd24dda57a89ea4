package com.alvetro.niuwa.module.NewRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapActivity;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapItem;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapItemAdapter;
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.SuperCourseDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The seed road's level button opens the chooser of the course's levels; a card reopens the road at its level, with its lessons. */
@RunWith(RobolectricTestRunner.class)
public class LevelChoiceFragmentTest {

    private NewRoadMapActivity road;
    private LevelChoiceFragment chooser;

    @Before
    public void openChooser() {
        // Frames at the clock's pace: the road's lesson breathes without end, which would keep an idle going.
        ShadowChoreographer.setPaused(true);
        Learner.signIn();
        // The seed road shows its level button (the MC road goes to other levels by its road signs).
        road = Learner.open(Learner.route("JLGL://lesson-list?lv=B1MC"));
        OnScreen.tap(road.findViewById(R.id.level_container));
        road.getSupportFragmentManager().executePendingTransactions();
        chooser = (LevelChoiceFragment) road.getSupportFragmentManager().findFragmentByTag(LevelChoiceFragment.FRAGMENT_TAG);
        Learner.settle();
    }

    private void tapCard(int position) {
        RecyclerView cards = chooser.mRecyclerView;
        cards.scrollToPosition(position);
        Learner.settle();
        // a swipe brings the card to the middle, where it shows at full size
        View card = cards.findViewHolderForAdapterPosition(position).itemView;
        cards.scrollBy(card.getLeft() + card.getWidth() / 2 - cards.getWidth() / 2, 0);
        OnScreen.tap(card);
    }

    /** Taps the picture of the road's lesson, brought into view, as a person does; it shows the lesson's title. */
    private static void tapLesson(SuperRoadMapActivity road, String id, String title) {
        RecyclerView lessons = road.mRecyclerView;
        SuperRoadMapItemAdapter adapter = (SuperRoadMapItemAdapter) lessons.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            SuperRoadMapItem.DataBean.LessonsBean lesson = adapter.getData().get(i).getContent();
            row = lesson != null && id.equals(lesson.id) ? i + adapter.getHeaderLayoutCount() : row;
        }
        assertTrue("lesson " + id + " on the road", row >= 0);
        lessons.scrollToPosition(row);
        Learner.settle();
        View item = lessons.findViewHolderForAdapterPosition(row).itemView;
        assertTrue(Learner.shows(item, title));
        OnScreen.tap(item.findViewById(R.id.item_bg));
        Learner.settle();
    }

    @Test
    public void choosingLevelTwoReopensTheRoadThere() {
        tapCard(3);

        assertTrue(road.isFinishing());
        Intent next = Learner.started();
        assertEquals(SuperRoadMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("L2XX", next.getStringExtra("server_lv"));
        SuperRoadMapActivity levelTwo = Learner.open(next);
        assertFalse(levelTwo.isFinishing());
        // the level's road with its lessons
        assertTrue(Learner.shows(levelTwo.getWindow().getDecorView(), "Animals"));
        // not bought, the level's buy button opens its purchase
        OnScreen.tap(levelTwo.findViewById(R.id.buy_course));
        assertEquals("L2XX", Learner.started().getStringExtra("LESSON TYPE"));
        // once its item is paid the road has no buy button, and the lesson opens
        Learner.paid("item-mc-2");
        SuperRoadMapActivity bought = Learner.open(next);
        assertTrue(Learner.shows(bought.getWindow().getDecorView(), "Animals"));
        assertFalse(bought.findViewById(R.id.buy_course).isShown());
        tapLesson(bought, "mc-2-2", "Pets");
        SuperCourseDetailFragment lesson = (SuperCourseDetailFragment) bought.getSupportFragmentManager()
                .findFragmentByTag(SuperCourseDetailFragment.FRAGMENT_TAG);
        assertTrue(lesson.isVisible());
        assertTrue(Learner.shows(lesson.getView(), "Pets"));
    }

    @Test
    public void levelFiveIsNotOpenYet() {
        tapCard(6);
        Learner.settle();

        assertFalse(road.isFinishing());
        assertEquals("敬请期待", Learner.lastMessage());
    }
}
