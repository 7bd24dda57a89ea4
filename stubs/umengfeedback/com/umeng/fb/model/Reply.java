/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb, not served by any registry): a feedback
 * conversation with the developers. The feedback service is not reachable from this host, so the
 * user's replies are kept in the conversation for this process, stay "not_sent", and no
 * developer reply arrives.
 */
package com.umeng.fb.model;

/** One message of the conversation. */
public class Reply {
    static final String TYPE_USER_REPLY = "user_reply";
    static final String STATUS_NOT_SENT = "not_sent";

    public final String content;
    public final String type;
    public final String status;
    public final long created_at;

    Reply(String content, String type, String status, long createdAt) {
        this.content = content;
        this.type = type;
        this.status = status;
        this.created_at = createdAt;
    }
}
