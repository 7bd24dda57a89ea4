/*
 * Drives SearchActivity in its forum, audio and video modes for a signed-in parent. Each test
 * builds the screen from the matching make…Intent, types a keyword, and waits with
 * Learner.settleUntil until the result list's adapter holds the expected count before reading
 * rows. The video tests also swipe up on the last row to load the next page. They check that the
 * next page appends to the list without repeating the first page, and that a keyword changed
 * during that load replaces the list.
 */
package com.alvetro.niuwa.module.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.search.model.SearchModel;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Searching the forum from its board list, with the keyword's punctuation dropped, searching audio, and loading more videos. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void forumSearchFindsAPostByTitleAndOpensIt() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        Intent intent = SearchActivity.makeForumSearchIntent(RuntimeEnvironment.getApplication());
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText key = OnScreen.shown(screen.findViewById(R.id.search_edit_text));
        key.setText("minutes.");
        // The field holds "minutes" after "minutes." is set, so the trailing full stop is dropped
        // as the text goes in.
        assertEquals("minutes", key.getText().toString());
        ListView results = screen.findViewById(R.id.search_result_list);
        // The adapter can be null until the first answer arrives, so it is checked before its
        // count.
        Learner.settleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        OnScreen.shown(results);
        android.view.View row = results.getChildAt(0);
        OnScreen.text(row.findViewById(R.id.topic_title));
        OnScreen.tap(row);
        // The tapped row starts the post's detail screen, with the post's id passed as rid.
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("post2", post.getStringExtra("rid"));
    }

    /** Audio search as the audio player opens it: the matching song's row shows its title and cover. */
    @Test
    public void audioSearchShowsTheMatchingSong() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        // The model is built with null, 0 and an empty song list.
        Intent intent = SearchActivity.makeAudioSearchIntent(RuntimeEnvironment.getApplication(),
                new SearchModel(null, 0, new ArrayList<SingleAudioData>()));
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.search_edit_text)).setText("twinkle");
        ListView results = screen.findViewById(R.id.search_result_list);
        Learner.settleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        OnScreen.shown(results);
        assertEquals("Twinkle Twinkle", OnScreen.text(results.getChildAt(0).findViewById(R.id.channel_id)));
        assertEquals("by Mia Sun (Nursery rhymes)", OnScreen.text(results.getChildAt(0).findViewById(R.id.artist_name)));
        OnScreen.shown(results.getChildAt(0).findViewById(R.id.iv_channel_cover));
    }

    /** A swipe up on the last video found brings the hits after it, not the first page again. */
    @Test
    public void loadMoreShowsTheNextHits() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        Intent intent = SearchActivity.makeVideoSearchIntent(RuntimeEnvironment.getApplication(), null, false);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) OnScreen.shown(screen.findViewById(R.id.search_edit_text))).setText("song");
        ListView results = screen.findViewById(R.id.search_result_list);
        // Two hits make up the first page for "song".
        Learner.settleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        OnScreen.shown(results);
        // Swiping up from the second row, the last one shown, asks for more hits.
        OnScreen.swipeUp(results, results.getChildAt(1));
        Learner.settleUntil(() -> results.getAdapter().getCount() > 2);
        OnScreen.shown(results);
        // Exactly three means the first two plus one from the next page; a repeated first page
        // would give four. The titles below are then checked in order.
        assertEquals(3, results.getAdapter().getCount());
        String[] titles = {"ABC Song", "Colours Song", "Numbers Song"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], OnScreen.text(results.getChildAt(i).findViewById(R.id.channel_id)));
        }
    }

    /** A new keyword typed while more hits are still loading lists the new keyword's hits alone. */
    @Test
    public void aNewKeywordWhileMoreHitsLoadReplacesTheList() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        Intent intent = SearchActivity.makeVideoSearchIntent(RuntimeEnvironment.getApplication(), null, false);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText key = OnScreen.shown(screen.findViewById(R.id.search_edit_text));
        key.setText("song");
        ListView results = screen.findViewById(R.id.search_result_list);
        Learner.settleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        OnScreen.shown(results);
        // The swipe starts a load of more hits, and the keyword changes before that load has
        // settled.
        OnScreen.swipeUp(results, results.getChildAt(1));
        key.setText("niuniu");
        // Waits until the first row shows the new keyword's first hit.
        Learner.settleUntil(() -> "Niuniu at the park".equals(((android.widget.TextView)
                results.getChildAt(0).findViewById(R.id.channel_id)).getText().toString()));
        // One more settle, so any answer still due for the old keyword's next page would land
        // before the count is checked; the list must still hold two.
        Learner.settle();
        OnScreen.shown(results);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Niuniu at the park", OnScreen.text(results.getChildAt(0).findViewById(R.id.channel_id)));
        assertEquals("Niuniu at school", OnScreen.text(results.getChildAt(1).findViewById(R.id.channel_id)));
    }
}
