/*
 * Represents one home-page entry, holding either a story summary from the server or a locally
 * supplied StoryInfo. getStory prefers the local one, and getType reports STORY whenever either is
 * present.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.model.StoryInfo;

/**
 * 首页条目信息
 */
public class SectionItem {

    public enum Type {
        STORY, THEME, UNKNOWN
    };

    private ImageSet carousel_image;
    public ImageSet getCarouselImageSet() {
        return carousel_image;
    }

    private StorySummary story;

    /**
     * 为安卓端添加的本地StoryInfo。
     * 不通过json赋值，为了区别于服务器下载的story
     */
    private transient StoryInfo mStoryInfo;

    private String deep_link_url;
    public String getUrl() {
        return deep_link_url;
    }

    /**
     * 创建一个本地条目
     */
    public static SectionItem fromStory(StoryInfo storyInfo) {
        // A local item has only mStoryInfo set, so its carousel image and deep link stay null.
        SectionItem sectionItem = new SectionItem();
        sectionItem.mStoryInfo = storyInfo;
        return sectionItem;
    }

    public Type getType() {
        if (story == null && mStoryInfo == null) {
            return Type.UNKNOWN;
        } else {
            return Type.STORY;
        }
    }

    public StoryInfo getStory() {
        if (mStoryInfo == null) {
            return story;
        } else {
            return mStoryInfo;
        }
    }

}
