package com.alvetro.niuwa.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message centre from jlgl://notif, a message's link, and the feedback chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @Test
    public void notifLinkListsMessagesAndATapFollowsTheMessageLink() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        // A plain activity is enough as the router's context, and its shadow records the intent
        // the route starts.
        Activity home = Robolectric.setupActivity(Activity.class);
        UrlRouter.route(home, "jlgl://notif");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), open.getComponent().getClassName());

        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, open).setup().get();
        // message_list is a container; the ListView inside it has android.R.id.list.
        ListView list = centre.findViewById(R.id.message_list).findViewById(android.R.id.list);
        // getCount includes header rows: with one header, a first page of two messages gives a
        // count of 3.
        Learner.settleUntil(() -> list.getCount() == list.getHeaderViewsCount() + 2);
        // With the single header, first is position 2, the second message of the first page; first
        // + 1 is the row the swipe loads.
        int first = list.getHeaderViewsCount() + 1;
        assertEquals(1, list.getHeaderViewsCount());
        OnScreen.shown(list);
        // a swipe up on the last message brings the older one, new to the parent, after the first page
        OnScreen.swipeUp(list, list.getChildAt(list.getChildCount() - 1));
        Learner.settleUntil(() -> list.getCount() == list.getHeaderViewsCount() + 3);
        OnScreen.shown(list);
        // getChildAt counts from the first visible row, so positions are shifted by
        // getFirstVisiblePosition: if the list scrolled to position 1, position 3 is child 2.
        View older = list.getChildAt(first + 1 - list.getFirstVisiblePosition());
        assertEquals("Welcome", OnScreen.text(older.findViewById(R.id.notification_content)));
        OnScreen.shown(older.findViewById(R.id.indicator_unread));

        View row = list.getChildAt(first - list.getFirstVisiblePosition());
        OnScreen.text(row.findViewById(R.id.notification_content));
        OnScreen.tap(row);
        Intent forum = shadowOf(centre).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), forum.getComponent().getClassName());
        // The rid and flr extras carry the target of the tapped message's link into the forum
        // screen.
        assertEquals("post2", forum.getStringExtra("rid"));
        assertEquals(1, forum.getIntExtra("flr", 0));
    }

    @Test
    public void feedbackKeepsAnUnsentReplyAndSendsNothingWhenEmpty() {
        UmengFeedBackActivity chat = Robolectric.setupActivity(UmengFeedBackActivity.class);
        ListView replies = chat.findViewById(R.id.fb_reply_list);
        EditText input = chat.findViewById(R.id.fb_send_content);
        // Sending with the input still empty must leave the reply list at zero rows.
        OnScreen.tap(chat.findViewById(R.id.fb_send_btn));
        assertEquals(0, replies.getAdapter().getCount());

        OnScreen.shown(input).setText("The lesson video stops.");
        OnScreen.tap(chat.findViewById(R.id.fb_send_btn));
        // The reply row is added asynchronously, so the test waits until the adapter holds exactly
        // one.
        Learner.settleUntil(() -> replies.getAdapter().getCount() == 1);
        OnScreen.shown(replies);
        View row = replies.getChildAt(0);
        assertEquals("The lesson video stops.", OnScreen.text(row.findViewById(R.id.fb_reply_content)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.fb_reply_state_failed).getVisibility());
        OnScreen.shown(row.findViewById(R.id.fb_reply_state_failed));
        // The input is cleared once the reply is in the list.
        assertEquals("", input.getText().toString());
    }
}
