package com.alvetro.niuwa.module.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.module.forum.creator.ForumCreatorActivity;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.forum.personalforum.PersonalForumInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Writing a post on a board (a title is required), which then opens and shows among my posts. */
@RunWith(RobolectricTestRunner.class)
public class ForumCreatorTest {

    @Test
    public void aPostNeedsATitleThenOpensAndIsListedAsMine() {
        Community.signedIn();
        // As the board page builds it.
        Intent write = new Intent(RuntimeEnvironment.getApplication(), ForumCreatorActivity.class)
                .putExtra("CUR_BOID", 1).putExtra("BOARD_NAME", "Daily talk");
        ForumCreatorActivity creator = Robolectric.buildActivity(ForumCreatorActivity.class, write).setup().get();
        ((EditText) creator.findViewById(R.id.forum_content_et)).setText("Which songs does your child like?");
        creator.findViewById(R.id.action_post).performClick();
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(creator.getString(R.string.create_forum_title_empty), told.getStringExtra("content"));

        ((EditText) creator.findViewById(R.id.forum_title_et)).setText("Songs");
        creator.findViewById(R.id.action_post).performClick();
        Community.waitFor(creator::isFinishing);
        Intent opened = shadowOf(creator).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), opened.getComponent().getClassName());

        Intent mine = new Intent(RuntimeEnvironment.getApplication(), PersonalForumInfoActivity.class)
                .putExtra("KEY_ME_MYSELF", true).putExtra("KEY_INDEX_TO_SHOW", 0);
        PersonalForumInfoActivity posts = Robolectric.buildActivity(PersonalForumInfoActivity.class, mine).setup().get();
        ListView list = posts.findViewById(R.id.my_forum_list).findViewById(android.R.id.list);
        Community.waitFor(() -> list.getCount() > list.getHeaderViewsCount());
        assertEquals(list.getHeaderViewsCount() + 1, list.getCount());
        ForumSets.SingleForum first = (ForumSets.SingleForum) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(opened.getStringExtra("rid"), first._id);
        assertEquals(1, first.meta.boid);
    }
}
