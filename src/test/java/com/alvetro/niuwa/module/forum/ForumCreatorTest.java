/*
 * Checks writing a forum post, from ForumCreatorActivity through ForumDetailActivity and the
 * personal post list, and opening a post picture's deep link in FullScreenPicDialogFragment. Each
 * activity is built directly from the intent its caller would send. Results are read from the
 * activity and service intents that Robolectric's shadows record, or from fragments and files,
 * with Learner.settleUntil waiting out each network step. Both tests sign in as the same parent
 * first.
 */
package com.alvetro.niuwa.module.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.module.forum.creator.ForumCreatorActivity;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.forum.detail.FullScreenPicDialogFragment;
import com.alvetro.niuwa.module.forum.personalforum.PersonalForumInfoActivity;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Writing a post on a board (a title is required), which then opens and shows among my posts; leaving a draft asks. */
@RunWith(RobolectricTestRunner.class)
public class ForumCreatorTest {

    @Test
    public void aPostNeedsATitleThenOpensAndIsListedAsMine() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        // As the board page builds it.
        Intent write = new Intent(RuntimeEnvironment.getApplication(), ForumCreatorActivity.class)
                .putExtra("CUR_BOID", 1).putExtra("BOARD_NAME", "Daily talk");
        // The board id 1 passed here is checked later as the listed post's meta.boid.
        ForumCreatorActivity creator = Robolectric.buildActivity(ForumCreatorActivity.class, write).setup().get();
        OnScreen.<EditText>shown(creator.findViewById(R.id.forum_content_et)).setText("Which songs does your child like?");
        OnScreen.shown(creator.findViewById(R.id.take_photo));
        OnScreen.tap(creator.findViewById(R.id.action_post));
        // The empty-title warning comes as a started service whose "content" extra holds the
        // message string; getNextStartedService also removes it from the recorded queue.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(creator.getString(R.string.create_forum_title_empty), told.getStringExtra("content"));

        OnScreen.<EditText>shown(creator.findViewById(R.id.forum_title_et)).setText("Songs");
        OnScreen.tap(creator.findViewById(R.id.action_post));
        // A post that succeeds finishes the creator, and the creator's next started activity is
        // the detail page, whose "rid" extra is the new post's id.
        Learner.settleUntil(creator::isFinishing);
        Intent opened = shadowOf(creator).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), opened.getComponent().getClassName());

        // KEY_ME_MYSELF true with index 0 opens the signed-in parent's own post list.
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), PersonalForumInfoActivity.class)
                .putExtra("KEY_ME_MYSELF", true).putExtra("KEY_INDEX_TO_SHOW", 0);
        PersonalForumInfoActivity posts = Robolectric.buildActivity(PersonalForumInfoActivity.class, mine).setup().get();
        ListView list = posts.findViewById(R.id.my_forum_list).findViewById(android.R.id.list);
        // getCount includes the header rows, so a count above the header count means a post has
        // loaded; the assert then requires exactly one.
        Learner.settleUntil(() -> list.getCount() > list.getHeaderViewsCount());
        assertEquals(list.getHeaderViewsCount() + 1, list.getCount());
        ForumSets.SingleForum first = (ForumSets.SingleForum) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(opened.getStringExtra("rid"), first._id);
        assertEquals(1, first.meta.boid);
        OnScreen.shown(list);
        // Child views are indexed from the first visible position, not from the adapter's start.
        // For example, with one header and the list at the top, the post is child 1.
        android.view.View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("Songs", OnScreen.text(row.findViewById(R.id.topic_title)));
        // A tap on the post opens it.
        OnScreen.tap(row);
        Intent again = shadowOf(posts).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(opened.getStringExtra("rid"), again.getStringExtra("rid"));

        // Leaving a post with words in it asks first, and confirming leaves.
        ForumCreatorActivity draft = Robolectric.buildActivity(ForumCreatorActivity.class, write).setup().get();
        OnScreen.<EditText>shown(draft.findViewById(R.id.forum_content_et)).setText("Half a thought");
        draft.onBackPressed();
        // Runs the work that back press queued, so the confirm dialog exists before
        // getLatestDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("是否放弃发帖?", OnScreen.text(ask.findViewById(R.id.alert_text)));
        assertEquals("取消", OnScreen.text(ask.findViewById(R.id.btn_cancel)));
        assertEquals("确认", OnScreen.text(ask.findViewById(R.id.btn_ok)));
        OnScreen.tap(ask.findViewById(R.id.btn_ok));
        assertTrue(draft.isFinishing());
    }

    @Test
    public void aPictureLinkOpensTheViewerWhoseSaveButtonWritesThePicture() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        // A bare FragmentActivity stands in for the post page and supplies the fragment manager
        // that the router adds the viewer to.
        android.support.v4.app.FragmentActivity post = Robolectric.setupActivity(android.support.v4.app.FragmentActivity.class);
        // As a picture in a post routes its link.
        com.alvetro.niuwa.logic.deeplink.UrlRouter.routeWithFragmentManager(post,
                "jlgl://image?url=" + System.getProperty("niuwa.baseUrl") + "/media/forum-picture.png",
                post.getSupportFragmentManager());
        // The router adds the viewer asynchronously, so this polls the fragment list until one
        // appears.
        Learner.settleUntil(() -> post.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FullScreenPicDialogFragment));
        FullScreenPicDialogFragment viewer = (FullScreenPicDialogFragment) post.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof FullScreenPicDialogFragment).findFirst().get();
        android.view.View picture = viewer.getDialog().findViewById(R.id.image_big_iv);
        Learner.settleUntil(() -> ((android.widget.ImageView) picture).getDrawable() != null);
        OnScreen.shown(picture);

        OnScreen.tap(viewer.getDialog().findViewById(R.id.pic_save_icon));
        // The picture is written to the app's camera folder (the system gallery, which is not there, refuses it).
        java.io.File folder = com.alvetro.niuwa.common.util.storage.StorageDirs.getCamDir(post);
        // Passes only when exactly one .jpg file is in the folder.
        Learner.settleUntil(() -> folder.list((d, n) -> n.endsWith(".jpg")).length == 1);
    }
}
