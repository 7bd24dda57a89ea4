package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of a new post or reply: the created entry, a post as the forum lists give it.
 */
public class ForumNewlyCreateTemplate {
    public int code;
    public SingleForum data;

    public static class SingleForum extends ForumSets.SingleForum {
    }
}
