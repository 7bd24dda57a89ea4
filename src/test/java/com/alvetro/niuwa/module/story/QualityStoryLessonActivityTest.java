package com.alvetro.niuwa.module.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;
import com.alvetro.niuwa.module.Learner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The story lessons listed, opened by the JLGL://story_lessons link, and a lesson unlocked by scanning its book's code. */
@RunWith(RobolectricTestRunner.class)
public class QualityStoryLessonActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    private static void texts(View v, StringBuilder out) {
        // a text counts when it shows inside the laid-out window, with a size above 0
        if (v instanceof TextView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0
                && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            out.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The list, loaded as it loads on each resume (half a second after it shows). */
    private static View loaded(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Learner.settle();
        return activity.getWindow().getDecorView();
    }

    /** Taps the lesson cell that shows the title; returns the screen it starts. */
    private static Intent tapLesson(Activity activity, View root, String title) {
        View v = find(root, title);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        OnScreen.tap(v);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    @Test
    public void linkListsTheLessonsAndAnUnpaidOneOpensItsPurchasePage() {
        Intent intent = Learner.route("JLGL://story_lessons");
        assertEquals(QualityStoryLessonActivity.class.getName(), intent.getComponent().getClassName());
        QualityStoryLessonActivity activity = Robolectric.buildActivity(QualityStoryLessonActivity.class, intent).setup().get();
        View root = loaded(activity);
        StringBuilder out = new StringBuilder();
        texts(root, out);
        // the stand-in's story lessons, under the category's title
        assertTrue(out.toString(), out.toString().contains("[Story lessons]"));
        assertTrue(out.toString(), out.toString().contains("[The Big Red Ball][红色大球][Good Night, Moon][晚安月亮]"));

        // the course is not paid for: the lesson opens the purchase page, not the unlock screen
        Intent opened = tapLesson(activity, root, "The Big Red Ball");
        assertEquals(InternalWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Backend.start() + "/web/storylesson/buy", opened.getStringExtra("key_url"));
    }

    @Test
    public void scanningTheBooksCodeUnlocksALockedLessonAndAWrongCodeIsRefused() {
        Learner.paid("item-story");
        ActivityController<QualityStoryLessonActivity> list = Robolectric.buildActivity(QualityStoryLessonActivity.class,
                Learner.route("JLGL://story_lessons")).setup();
        Intent unlock = tapLesson(list.get(), loaded(list.get()), "The Big Red Ball");
        assertEquals(QualityStoryUnLockedActivity.class.getName(), unlock.getComponent().getClassName());

        ActivityController<QualityStoryUnLockedActivity> unlocking = Robolectric.buildActivity(QualityStoryUnLockedActivity.class, unlock).setup();
        QualityStoryUnLockedActivity page = unlocking.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(page).clearNextStartedActivities();
        OnScreen.tap(page.findViewById(R.id.action_next));
        for (int i = 0; i < 100 && shadowOf(page).peekNextStartedActivityForResult() == null; i++) {
            Learner.settle();
        }
        ShadowActivity.IntentForResult scanner = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(page).clearNextStartedActivities();

        // the other book's code: the server refuses it, the page stays open and opens nothing
        shadowOf(page).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("result", "9787000000028"));
        Learner.settle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // the code printed in this lesson's book: the lesson opens and the unlock page closes
        shadowOf(page).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("result", "9787000000011"));
        Learner.settle();
        Intent lesson = shadowOf(page).getNextStartedActivity();
        assertEquals(InternalWebActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(Backend.start() + "/web/storylesson/sl1", lesson.getStringExtra("key_url"));
        assertTrue(page.isFinishing());
        unlocking.pause().stop().destroy(); // the finished page goes, as Android ends it

        // back on the list, reloaded: this lesson opens its lesson page, the other is still locked
        list.pause().resume();
        View root = loaded(list.get());
        assertEquals(InternalWebActivity.class.getName(), tapLesson(list.get(), root, "The Big Red Ball").getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(QualityStoryUnLockedActivity.class.getName(), tapLesson(list.get(), root, "Good Night, Moon").getComponent().getClassName());
    }
}
