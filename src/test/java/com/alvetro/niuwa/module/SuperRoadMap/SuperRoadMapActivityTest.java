package com.alvetro.niuwa.module.SuperRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.SuperCourseDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L3: the super-course roadmap from its deep link shows its lessons, and a lesson opens its sub-lessons. */
@RunWith(RobolectricTestRunner.class)
public class SuperRoadMapActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void roadmapLinkShowsLessonsAndOpensOne() {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "jlgl://guaclassroadmap?levelid=L1XX");
        SuperRoadMapActivity road = Learner.open(Learner.started());

        int lesson = -1;
        for (int i = 0; i < road.mData.size() && lesson < 0; i++) {
            MultipleItem<SuperRoadMapItem.DataBean.LessonsBean> item = road.mData.get(i);
            if (item.getContent() != null && "mc-l1".equals(item.getContent().id)) {
                lesson = i;
            }
        }
        assertTrue("lesson mc-l1 on the road", lesson >= 0);
        road.onItemChildClick(road.mRoadMapAdapter, null, lesson);
        road.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();

        SuperCourseDetailFragment detail = (SuperCourseDetailFragment) road.getSupportFragmentManager().findFragmentByTag(SuperCourseDetailFragment.FRAGMENT_TAG);
        assertTrue(detail.isVisible());
        assertFalse(road.isFinishing());
    }
}
