package com.alvetro.niuwa.module.SuperRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.SuperCourseDetailFragment;
import com.alvetro.niuwa.module.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** L3: the super-course roadmap from its deep link shows its lessons; a lesson opens its sub-lessons' players. */
@RunWith(RobolectricTestRunner.class)
public class SuperRoadMapActivityTest {

    @Before
    public void signIn() {
        // Frames come at the clock's pace, as on a device, so the road's and the lesson's endless animations end no idle.
        ShadowChoreographer.setPaused(true);
        Learner.signIn();
    }

    private static SuperRoadMapActivity openRoad() {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "jlgl://guaclassroadmap?levelid=L1XX");
        SuperRoadMapActivity road = Learner.open(Learner.started());
        Learner.layout(road);
        return road;
    }

    /** The road row (adapter position) of a lesson, or -1. */
    private static int row(SuperRoadMapActivity road, String id) {
        for (int i = 0; i < road.mData.size(); i++) {
            MultipleItem<SuperRoadMapItem.DataBean.LessonsBean> item = road.mData.get(i);
            if (item.getContent() != null && id.equals(item.getContent().id)) {
                return i + road.mRoadMapAdapter.getHeaderLayoutCount();
            }
        }
        return -1;
    }

    @Test
    public void roadmapLinkShowsLessonsAndOpensOne() {
        SuperRoadMapActivity road = openRoad();
        int lesson = row(road, "mc-l1");
        assertTrue("lesson mc-l1 on the road", lesson >= 0);

        road.mRecyclerView.scrollToPosition(lesson);
        Learner.layout(road);
        RecyclerView.ViewHolder holder = road.mRecyclerView.findViewHolderForAdapterPosition(lesson);
        assertTrue(holder.itemView.findViewById(R.id.item_bg).performClick());
        road.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();
        Learner.layout(road);

        SuperCourseDetailFragment detail = (SuperCourseDetailFragment) road.getSupportFragmentManager()
                .findFragmentByTag(SuperCourseDetailFragment.FRAGMENT_TAG);
        assertTrue(detail.isVisible());
        assertTrue(Learner.shows(detail.getView(), "Hello!"));

        RecyclerView subs = detail.getView().findViewById(R.id.recycler_view);
        View card = subs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.background);
        assertTrue(card.performClick());
        Intent player = shadowOf(road).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("mc-v1", player.getStringExtra("rid"));
        assertFalse(road.isFinishing());
    }
}
