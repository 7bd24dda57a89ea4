/*
 * Routes a post-topics link from a bare activity and checks that it starts HotSubjectActivity. It
 * builds that screen from the recorded intent and waits for its list to hold exactly one post
 * below the headers. It then taps that post and checks that ForumDetailActivity is started for
 * "post2".
 */
package com.alvetro.niuwa.module.hotsubject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A hot subject from jlgl://post-topics lists its posts and opens one. */
@RunWith(RobolectricTestRunner.class)
public class HotSubjectTest {

    @Test
    public void subjectLinkListsTheChannelsPostsAndOpensOne() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        // A plain activity is enough as the router's context; the started screen is only recorded
        // by its shadow, not created.
        Activity daily = Robolectric.setupActivity(Activity.class);
        UrlRouter.route(daily, "jlgl://post-topics?channel=2&title=Learning tips");
        Intent open = shadowOf(daily).getNextStartedActivity();
        assertEquals(HotSubjectActivity.class.getName(), open.getComponent().getClassName());

        HotSubjectActivity screen = Robolectric.buildActivity(HotSubjectActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.hot_subject_list).findViewById(android.R.id.list);
        // The adapter counts header views too, so loaded posts show only once the count passes the
        // header count.
        Learner.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Exactly one post row follows the headers.
        assertEquals(list.getHeaderViewsCount() + 1, list.getAdapter().getCount());
        OnScreen.shown(list);
        // Header count minus first visible position is the child index of the first post row.
        android.view.View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        OnScreen.text(row.findViewById(R.id.topic_title));
        OnScreen.tap(row);
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("post2", post.getStringExtra("rid"));
    }
}
