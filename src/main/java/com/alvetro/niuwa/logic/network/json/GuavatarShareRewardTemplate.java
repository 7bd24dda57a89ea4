/*
 * Response for a share reward: a status code plus a data block wrapping a Guavatar.
 */
package com.alvetro.niuwa.logic.network.json;

@SuppressWarnings("unused")
public class GuavatarShareRewardTemplate {
    public int code;
    public Data data;

    public static class Data {
        public Guavatar guavatar;
    }
}
