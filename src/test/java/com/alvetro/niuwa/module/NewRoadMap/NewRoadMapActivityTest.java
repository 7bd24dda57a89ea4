package com.alvetro.niuwa.module.NewRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.mcphonics.parentcourse.ParentCourseDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** L1: the MC roadmap from its deep link shows the level's lessons, and a tap opens the lesson. */
@RunWith(RobolectricTestRunner.class)
public class NewRoadMapActivityTest {

    @Before
    public void signIn() {
        // Frames at the clock's pace: the road's lesson breathes without end, which would keep an idle going.
        ShadowChoreographer.setPaused(true);
        Learner.signIn();
    }

    @Test
    public void lessonListLinkShowsTheRoadAndOpensALesson() {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "JLGL://lesson-list?lv=L1MC");
        NewRoadMapActivity road = Learner.open(Learner.started());

        assertEquals("/3课", ((TextView) road.findViewById(R.id.total_course)).getText().toString());
        road.doOnItemClick(current(road));
        road.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(road.getSupportFragmentManager().findFragmentByTag(com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailFragment.FRAGMENT_TAG));
    }

    /** L1: the seed road (B1MC) from its link shows its lessons; the current one opens its parent course, a locked one says to finish the ones before. */
    @Test
    public void babyRoadShowsItsLessonsAndOpensTheParentCourse() {
        BabyRoadMapActivity road = Learner.open(Learner.route("JLGL://lesson-list?lv=B1MC"));
        Learner.layout(road);
        assertEquals("/2课", ((TextView) road.findViewById(R.id.total_course)).getText().toString());
        View title = title(road.getWindow().getDecorView(), "Reading together");
        assertNotNull(title);

        ((View) title.getParent()).findViewById(R.id.item_bg).performClick();
        Intent next = shadowOf(road).getNextStartedActivity();
        assertEquals(ParentCourseDetailActivity.class.getName(), next.getComponent().getClassName());
        ParentCourseDetailActivity detail = Learner.open(next);
        assertTrue(Learner.shows(detail.getWindow().getDecorView(), "Reading together"));

        road.doOnItemClick(current(road) + 1);
        assertEquals("学完前面的课程才可以学习哦～", Learner.lastMessage());
        assertNull(shadowOf(road).getNextStartedActivity());
    }

    /** L13: a new learner's parenting road shows the teacher guide on the current lesson once; tapping the lesson hides it. */
    @Test
    public void parentingRoadShowsTheTeacherGuideOnlyTheFirstTime() {
        ParentingRoadMapActivity road = Learner.open(Learner.route("JLGL://lesson-list?lv=B2MC"));
        Learner.layout(road);
        Learner.settle();
        View teacher = shown(road.getWindow().getDecorView());
        assertNotNull(teacher);

        ((View) teacher.getParent()).findViewById(R.id.item_bg).performClick();
        assertEquals(View.GONE, teacher.getVisibility());

        ParentingRoadMapActivity again = Learner.open(Learner.route("JLGL://lesson-list?lv=B2MC"));
        Learner.layout(again);
        Learner.settle();
        assertNull(shown(again.getWindow().getDecorView()));

        // Signing out clears the flag, so the next account's learner is guided again.
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        Learner.signIn();
        ParentingRoadMapActivity next = Learner.open(Learner.route("JLGL://lesson-list?lv=B2MC"));
        Learner.layout(next);
        Learner.settle();
        assertNotNull(shown(next.getWindow().getDecorView()));
    }

    /** The teacher guide's picture, where one is shown under root. */
    private static View shown(View root) {
        if (root.getId() == R.id.img_gua_teacher && root.isShown() && ((ImageView) root).getDrawable() != null) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = shown(((ViewGroup) root).getChildAt(i));
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The shown lesson title under root that reads text. */
    private static View title(View root, String text) {
        if (root.getId() == R.id.txt && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = title(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static int current(NewRoadMapActivity road) {
        for (int i = 0; i < road.mData.size(); i++) {
            if (road.mData.get(i).getContent() != null && road.mData.get(i).getContent().isCurrent()) {
                return i;
            }
        }
        throw new AssertionError("no current lesson on the road");
    }
}
