/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.model.goods;

import org.json.JSONObject;

/** What the store page offers to share: title, description, picture and link. */
public class GoodsShareModel {
    private final String title;
    private final String desc;
    private final String imgUrl;
    private final String link;

    public GoodsShareModel(JSONObject json) {
        title = json.optString("title");
        desc = json.optString("desc");
        imgUrl = json.optString("img_url");
        link = json.optString("link");
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
