/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb, not served by any registry): a feedback
 * conversation with the developers. The feedback service is not reachable from this host, so the
 * user's replies are kept in the conversation for this process, stay "not_sent", and no
 * developer reply arrives.
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
