package com.alvetro.niuwa.module.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An album lesson from its deep link, with its purchase button's word. */
@RunWith(RobolectricTestRunner.class)
public class DisneyCourseDetailActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkShowsTheAlbumLesson() {
        DisneyCourseDetailActivity screen = Learner.open(Learner.route("jlgl://lesson-c?albumid=a1&lessonid=mc-l1"));

        assertFalse(screen.isFinishing());
        assertEquals("Niuwa English", OnScreen.text(screen.findViewById(com.alvetro.niuwa.R.id.copyright)));
        assertTrue(Learner.shows(screen.getWindow().getDecorView(), "Watch"));

        // the album is not bought: its sub-lessons show their locks, and its buy button points at its item's purchase page
        RecyclerView subs = screen.findViewById(com.alvetro.niuwa.R.id.sub_lesson_list);
        View first = subs.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(com.alvetro.niuwa.R.id.lock).getVisibility());
        CLesson lesson = ViewModelProviders.of(screen).get(ScLessonViewModel.class).getDetail().getValue();
        assertFalse(lesson.hasCurLesson);
        assertEquals("jlgl://bundle?id=item-mc", lesson.purchaseButton.target);
        // the purchase button says what the lesson's purchase button holds
        assertEquals(lesson.purchaseButton.button, OnScreen.text(screen.findViewById(com.alvetro.niuwa.R.id.btn_purchase)));
        // a tap on the locked sub-lesson opens the purchase page
        OnScreen.tap(first.findViewById(com.alvetro.niuwa.R.id.sub_lesson_container));
        assertEquals("com.alvetro.niuwa.module.interact.course.bundle.GenericLessonBundleActivity", Learner.started().getComponent().getClassName());
    }
}
