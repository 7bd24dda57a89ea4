/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb, not served by any registry): a feedback
 * conversation with the developers. The feedback service is not reachable from this host, so the
 * user's replies are kept in the conversation for this process, stay "not_sent", and no
 * developer reply arrives.
 */
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
    private final List<Reply> replies = new ArrayList<>();

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        replies.add(new Reply(content, Reply.TYPE_USER_REPLY, Reply.STATUS_NOT_SENT, System.currentTimeMillis()));
    }

    /** Nothing can be sent or received: no developer reply, and every user reply stays not sent. */
    public void sync(SyncListener listener) {
        List<Reply> unsent = new ArrayList<>();
        for (Reply reply : replies) {
            if (Reply.STATUS_NOT_SENT.equals(reply.status)) {
                unsent.add(reply);
            }
        }
        listener.onReceiveDevReply(Collections.<Reply>emptyList());
        listener.onSendUserReply(unsent);
    }
}
