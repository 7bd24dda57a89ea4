package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of a plain post: only the code.
 */
public class PostBaseResult {
    public int code;
}
