package com.alvetro.niuwa.logic.network.json;

/**
 * Request body ordering a story lesson.
 */
public class PostStoryTemplete {
    public String itemid;
}
