/*
 * Opens a forum post as a signed-in parent, opens its share sheet from the title bar and taps the
 * WeChat choice. It then checks that the app reports WeChat as missing by starting
 * SystemMsgService. Learner.settleUntil waits first until the post's list holds rows beyond its
 * headers, then until the share fragment is attached. This way the tap lands on a loaded, showing
 * sheet.
 */
package com.alvetro.niuwa.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a post from its title bar; with no WeChat on the phone the app says so and shares nothing. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    @Test
    public void postShareSheetTellsThatWeChatIsMissing() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class).putExtra("rid", "post2");
        ForumDetailActivity post = Robolectric.buildActivity(ForumDetailActivity.class, open).setup().get();
        ListView thread = post.findViewById(R.id.forum_detail_list).findViewById(android.R.id.list);
        // A list holding only header rows means the post has not loaded yet.
        Learner.settleUntil(() -> thread.getCount() > thread.getHeaderViewsCount());

        OnScreen.tap(post.findViewById(R.id.action_share));
        Learner.settleUntil(() -> post.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareDialogFragment));
        ShareDialogFragment sheet = (ShareDialogFragment) post.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareDialogFragment).findFirst().get();
        assertTrue(sheet.getDialog().isShowing());
        GridView choices = OnScreen.shown(sheet.getDialog().findViewById(R.id.share_group));
        // Every adapter item must be a laid-out child, otherwise the loop below could miss the
        // WeChat choice and tap null.
        assertEquals(choices.getAdapter().getCount(), choices.getChildCount());
        View weChat = null;
        // If more than one child holds a share_to_wechat view, the last one found is the one
        // tapped.
        for (int i = 0; i < choices.getChildCount(); i++) {
            View label = choices.getChildAt(i).findViewById(R.id.share_to_wechat);
            if (label != null) {
                weChat = label;
            }
        }
        OnScreen.tap(weChat);

        // The message text is read from the content extra of the next started service.
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(message);
        assertEquals(SystemMsgService.class.getName(), message.getComponent().getClassName());
        assertEquals("分享失败，请先安装微信客户端", message.getStringExtra("content"));
    }
}
