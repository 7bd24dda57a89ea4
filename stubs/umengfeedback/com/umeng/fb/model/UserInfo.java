/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb, not served by any registry): a feedback
 * conversation with the developers. The feedback service is not reachable from this host, so the
 * user's replies are kept in the conversation for this process, stay "not_sent", and no
 * developer reply arrives.
 */
package com.umeng.fb.model;

import java.util.Map;

/** What the app tells the developers about the user. */
public class UserInfo {
    private Map<String, String> remark;

    public Map<String, String> getRemark() {
        return remark;
    }

    public void setRemark(Map<String, String> remark) {
        this.remark = remark;
    }
}
