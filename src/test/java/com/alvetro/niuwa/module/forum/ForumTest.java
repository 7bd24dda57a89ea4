/*
 * Drives the forum end to end under Robolectric. It signs in, opens main tab "1", then that
 * screen's nested tab "2" holding ForumPageFragment. It taps the third board, then the first post
 * of that board's list, and builds ForumDetailActivity by hand from the recorded intent. On the
 * post it sends two replies through the sliding reply bar and likes it, checking both on screen
 * and through ApiService. It then taps the post's picture to open the full-screen viewer. Each
 * step finds views made by the one before, so the order is fixed; every wait polls a condition
 * because loading and drawing happen on later looper turns.
 */
package com.alvetro.niuwa.module.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiService;
import com.alvetro.niuwa.logic.network.json.ForumDetailSets;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.forum.page.ForumPageFragment;
import com.alvetro.niuwa.module.forum.page.ForumSecondaryPageFragment;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The forum from the discovery tab: boards, a board's posts, a post read, replied to and liked. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Test
    public void boardToPostToReply() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        // The service is taken up front so the later checks can read what the server holds, apart
        // from what the screen shows.
        ApiService api = ApiClient.getInstance().getApiService();
        // Frames at the clock's pace: the home screen animates without end, thousands of frames per idle otherwise.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // FragmentTabHost adds the tab's fragment in a fragment transaction that runs on a later
        // looper turn, so the lookup is polled rather than done at once.
        tabs.setCurrentTabByTag("1");
        Learner.settleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
        Fragment discovery = main.getSupportFragmentManager().findFragmentByTag("1");
        // The discovery fragment has its own nested tab host, whose tab fragments live in its
        // child fragment manager, not the activity's.
        FragmentTabHost sub = discovery.getView().findViewById(android.R.id.tabhost);
        sub.setCurrentTabByTag("2");
        Learner.settleUntil(() -> discovery.getChildFragmentManager().findFragmentByTag("2") != null);
        ForumPageFragment page = (ForumPageFragment) discovery.getChildFragmentManager().findFragmentByTag("2");
        RecyclerView boards = page.getView().findViewById(R.id.board_list);
        // Waits for exactly three boards to load; adapter position 2 tapped below is the last of
        // them.
        Learner.settleUntil(() -> boards.getAdapter().getItemCount() == 3);
        // One more settle lets the list lay out, since findViewHolderForAdapterPosition gives null
        // for a position with no bound view.
        Learner.settle();
        OnScreen.shown(boards);
        OnScreen.tap(boards.findViewHolderForAdapterPosition(2).itemView);
        // The board's page is added to the activity's own fragment manager, not the discovery
        // fragment's child manager.
        Learner.settleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(ForumSecondaryPageFragment.FRAGMENT_TAG) != null);
        Fragment board = main.getSupportFragmentManager().findFragmentByTag(ForumSecondaryPageFragment.FRAGMENT_TAG);
        ListView posts = board.getView().findViewById(R.id.forum_list).findViewById(android.R.id.list);
        // the rows are drawn at the next frame
        Learner.settleUntil(() -> posts.getChildCount() > posts.getHeaderViewsCount() - posts.getFirstVisiblePosition());
        OnScreen.shown(posts);
        android.view.View postRow = posts.getChildAt(posts.getHeaderViewsCount() - posts.getFirstVisiblePosition());
        OnScreen.text(postRow.findViewById(R.id.topic_title));
        OnScreen.tap(postRow);
        // Under Robolectric the tap only records the start request, so the intent is taken from
        // the shadow and the detail screen is built from it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), open.getComponent().getClassName());

        // The post opens as the board started it: its text readable, the sort control worded; two replies
        // show once each, and a like reaches the stand-in.
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, open).setup().get();
        // The post id travels in the "rid" extra and is reused for every server read below.
        String id = open.getStringExtra("rid");
        assertEquals("post2", id);
        ListView thread = detail.findViewById(R.id.forum_detail_list).findViewById(android.R.id.list);
        Learner.settleUntil(() -> thread.getChildCount() > thread.getHeaderViewsCount() - thread.getFirstVisiblePosition());
        OnScreen.shown(thread);
        android.view.ViewGroup root = (android.view.ViewGroup) thread.getChildAt(thread.getHeaderViewsCount() - thread.getFirstVisiblePosition());
        OnScreen.text(root.findViewById(R.id.container_root_title));
        // The body text is the first child three levels down under the content group; a change to
        // the post layout's nesting breaks this path.
        android.widget.TextView text = (android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                ((android.view.ViewGroup) root.findViewById(R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Short daily practice works better than long sessions.", OnScreen.text(text));
        // A height of at least 16 shows the text was laid out at a readable size rather than
        // collapsed to nothing.
        assertTrue(text.getHeight() >= 16);
        assertFalse(OnScreen.text(detail.findViewById(R.id.title_name_tv)).isEmpty());
        // Each reply needs the bar fully slid in (translationY back to 0) before typing, and gone
        // again before the next "Write a reply" tap.
        for (String words : new String[] {"We practise at bedtime.", "And after lunch."}) {
            // "Write a reply" slides the reply bar up over the bottom bar.
            OnScreen.tap(detail.findViewById(R.id.reply_root_tv));
            android.view.View bar = detail.findViewById(R.id.reply_container);
            Learner.settleUntil(() -> bar.isShown() && bar.getTranslationY() == 0);
            OnScreen.<EditText>shown(detail.findViewById(R.id.reply_content_edit_text)).setText(words);
            OnScreen.tap(detail.findViewById(R.id.reply_root));
            Learner.settleUntil(() -> !bar.isShown());
        }
        // At least three data rows: the root post plus the two replies.
        Learner.settleUntil(() -> thread.getCount() - thread.getHeaderViewsCount() - thread.getFooterViewsCount() >= 3);
        OnScreen.tap(detail.findViewById(R.id.fav_cnt_tv));
        // Both conditions are re-read from the server on each poll, so the wait ends only once
        // both replies and the like are stored.
        Learner.settleUntil(() -> thread(api, id).posts.size() == 2 && thread(api, id).root.meta.zancnt == 1);
        // Exactly three rows: a reply listed twice would push the count past three.
        assertEquals(3, thread.getCount() - thread.getHeaderViewsCount() - thread.getFooterViewsCount());
        assertEquals("We practise at bedtime.", thread(api, id).posts.get(0).res.abst);
        assertEquals(1, thread(api, id).root.meta.zancnt);

        // The post's picture, scrolled up into sight, opens in the viewer.
        thread.scrollListBy(120);
        // After the scroll the first visible position has changed, so the root row is looked up
        // again with the same index formula.
        root = (android.view.ViewGroup) thread.getChildAt(thread.getHeaderViewsCount() - thread.getFirstVisiblePosition());
        // The picture is the second child of the same inner group whose first child held the text.
        android.view.View picture = ((android.view.ViewGroup) ((android.view.ViewGroup) root.findViewById(R.id.content)).getChildAt(0)).getChildAt(1);
        OnScreen.tap(picture);
        Learner.settleUntil(() -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.alvetro.niuwa.module.forum.detail.FullScreenPicDialogFragment));
    }

    /**
     * Blocks on the first item the RxJava observable emits, so each call is a fresh request for
     * the post's thread.
     */
    private static ForumDetailSets.Data thread(ApiService api, String id) {
        return api.getAdvPosts(id, 0, 1, null, null).toBlocking().first().data;
    }
}
