/*
 * Keeps a TagFlowLayout of remotely loaded icon images in step with a list of URLs, through a
 * lazily created shared instance. Each call compares the new list against a caller-owned previous
 * list and against the layout's current child count. It clears and repopulates the layout only
 * when they differ. It then copies the new list into the old one, so the caller's list carries the
 * state for the next comparison. An empty new list empties and hides the layout.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.util.ArrayList;

public class UserTagHelper {
    private static final String TAG = UserTagHelper.class.getSimpleName();

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization guarantees that happens once.
     */
    private static class SingletonHolder {
        public static UserTagHelper INSTANCE = new UserTagHelper();
    }

    private UserTagHelper() {

    }

    public static UserTagHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Recomputed from the given context on every update call; only the values from the last call
     * are kept.
     */
    int tag_height;
    int margin;

    /**
     * iconurls_old is changed in place and is dereferenced whenever the new list is non-empty. A
     * null new list, context or layout returns with nothing changed.
     */
    public void updateUserTags(ArrayList<String> iconurls_new, ArrayList<String> iconurls_old, Context mContext, TagFlowLayout flowlayout) {
        if (null == iconurls_new || null == mContext || null == flowlayout)
            return;

        tag_height = mContext.getResources().getDimensionPixelOffset(R.dimen.forum_tag_height);
        margin = DensityUtils.dp2px(2.0F);

        int newTagCount = iconurls_new.size();
        int oldTagCount = flowlayout.getChildCount();


        if (newTagCount != 0) {
            // Empty URLs are skipped, so the layout can end up with fewer children than entries.
            // For example, three URLs with one empty give two children, and the same list then
            // fails the count check and is rebuilt on the next call too.
            if (!iconurls_new.equals(iconurls_old) || oldTagCount != newTagCount) {
                flowlayout.removeAllViews();

                flowlayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < newTagCount; i++) {
                    String tagUrl = iconurls_new.get(i);
                    JlglLog.logDebug(TAG, "[updateUserTags] tagUrl = %s", tagUrl);
                    if (TextUtils.isEmpty(tagUrl)) continue;

                    TagView tagView = new TagView(mContext);
                    ImageView mImageView = new ImageView(mContext);
                    // Each id is the list position plus one (the third URL's image gets id 3);
                    // skipped entries leave gaps in the ids.
                    mImageView.setId(i + 1);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, tag_height);
                    // With margin at 2 dp: 0 on the left, 2 dp above and below, 4 dp on the right
                    // between neighbouring tags.
                    params.setMargins(0, margin, margin * 2, margin);
                    mImageView.setLayoutParams(params);
                    tagView.addView(mImageView);
                    flowlayout.addView(tagView);

                    // Glide loads into the image asynchronously after the view is already in the
                    // layout; dontAnimate disables the load transition.
                    Glide.with(mContext).load(tagUrl).dontAnimate().into(mImageView);
                }

            }
            //save current tag list's record
            iconurls_old.clear();
            iconurls_old.addAll(iconurls_new);
        } else {
            flowlayout.removeAllViews();
            flowlayout.setVisibility(View.GONE);
        }
    }
}
