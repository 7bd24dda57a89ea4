package com.alvetro.niuwa.module.babyintiation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The age-based study roadmap from its deep link lists units; a unit opens on its course's sub-task cards, a later unit only once the baby reaches it. */
@RunWith(RobolectricTestRunner.class)
public class StudyCourseActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    private StudyCourseActivity roadmap;
    private ListView units;

    /** Opens the roadmap from its link; returns its first unit's row. */
    private View openRoadmap() {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "jlgl://roadmap");
        roadmap = Learner.open(Learner.started());
        units = roadmap.findViewById(android.R.id.list);
        return units.getChildAt(units.getHeaderViewsCount() - units.getFirstVisiblePosition());
    }

    @Test
    public void roadmapLinkOpensAUnitWithItsCourses() {
        View firstUnit = openRoadmap();

        OnScreen.tap(firstUnit.findViewById(R.id.road_map_container));
        roadmap.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();

        Fragment unit = roadmap.getSupportFragmentManager().findFragmentByTag(UnitFragment.FRAGMENT_TAG);
        assertTrue(unit.isVisible());
        assertNotNull(unit.getArguments().getSerializable("UNIT_OBJ"));
        // the unit's current course shows its progress and its sub-task cards
        assertEquals("0/3", OnScreen.text(unit.getView().findViewById(R.id.progress)));
        ViewPager cards = unit.getView().findViewById(R.id.course_pager);
        assertEquals(3, cards.getAdapter().getCount());
        OnScreen.shown(cards.getChildAt(0).findViewById(R.id.course_container));
    }

    @Test
    public void onlyTheUnitReachedIsOpen() {
        View firstUnit = openRoadmap();
        View secondUnit = units.getChildAt(units.getHeaderViewsCount() + 1 - units.getFirstVisiblePosition());

        // the baby's unit says its day is open; the next one, not reached, says nothing and takes no tap
        assertTrue(Learner.shows(firstUnit, "Day 1"));
        assertTrue(Learner.shows(firstUnit, "开课咯！"));
        assertTrue(Learner.shows(secondUnit, "Unit 2"));
        assertFalse(secondUnit.findViewById(R.id.dialog).isShown());
        assertFalse(secondUnit.findViewById(R.id.road_map_container).isClickable());
    }
}
