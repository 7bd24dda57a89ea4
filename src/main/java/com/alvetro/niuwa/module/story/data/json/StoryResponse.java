package com.alvetro.niuwa.module.story.data.json;

/**
 * Server data of ApiService's StoryResponse answers (BaseTemplate data).
 */
public class StoryResponse {
    public int code;
    public Story data;
}
