package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of a roadmap switch: only the code.
 */
public class PostResult {
    public int code;
}
