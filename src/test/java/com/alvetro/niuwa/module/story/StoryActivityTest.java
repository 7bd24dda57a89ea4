package com.alvetro.niuwa.module.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.story.fragments.PagingFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** M4: reading a story book opened by the jlgl://story link. */
@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

    @Before
    public void signIn() {
        MediaTestSupport.signInGuest();
        MediaTestSupport.onWifi(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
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
    public void linkOpensTheBookAndPagesTurn() {
        Intent intent = MediaTestSupport.route("jlgl://story?id=story1");
        assertEquals(StoryActivity.class.getName(), intent.getComponent().getClassName());
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
        MediaTestSupport.settle(20);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 480);
        MediaTestSupport.settle(5);
        StringBuilder out = new StringBuilder();
        texts(root, out);
        assertTrue(out.toString(), out.toString().contains("[3 pages]"));

        // a tap at the right edge turns the page
        PagingFragment paging = (PagingFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        for (String page : new String[] {"I see a ball.", "The ball is red."}) {
            paging.onTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 795, 240, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            out.setLength(0);
            texts(root, out);
            assertTrue(out.toString(), out.toString().contains("[" + page + "]"));
        }
    }
}
