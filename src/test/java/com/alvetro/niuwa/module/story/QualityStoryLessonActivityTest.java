package com.alvetro.niuwa.module.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.MediaTestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** M5: the story lessons listed, opened by the JLGL://story_lessons link. */
@RunWith(RobolectricTestRunner.class)
public class QualityStoryLessonActivityTest {

    @Before
    public void signIn() {
        MediaTestSupport.signInGuest();
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView && v.isShown()) {
            out.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void linkListsTheLessons() {
        Intent intent = MediaTestSupport.route("JLGL://story_lessons");
        assertEquals(QualityStoryLessonActivity.class.getName(), intent.getComponent().getClassName());
        QualityStoryLessonActivity activity = Robolectric.buildActivity(QualityStoryLessonActivity.class, intent).setup().get();
        // the list loads half a second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MediaTestSupport.settle(20);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        MediaTestSupport.settle(2);
        StringBuilder out = new StringBuilder();
        texts(root, out);
        // the stand-in's story lessons, under the category's title
        assertTrue(out.toString(), out.toString().contains("[Story lessons]"));
        assertTrue(out.toString(), out.toString().contains("[The Big Red Ball][红色大球][Good Night, Moon][晚安月亮]"));
    }
}
