/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb, not served by any registry): a feedback
 * conversation with the developers. The feedback service is not reachable from this host, so the
 * user's replies are kept in the conversation for this process, stay "not_sent", and no
 * developer reply arrives.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private static final Conversation DEFAULT_CONVERSATION = new Conversation();
    private static UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return DEFAULT_CONVERSATION;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void updateUserInfo(UserInfo info) {
        userInfo = info;
    }
}
