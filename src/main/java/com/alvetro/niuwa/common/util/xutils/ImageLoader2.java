/*
 * Records every view given to display and passes each URL to the shared Universal Image Loader
 * instance; release cancels the pending load of each recorded view and forgets them, so call it
 * when the screen goes away.
 */
package com.alvetro.niuwa.common.util.xutils;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows pictures from URLs in image views for one screen, and stops its pending loads on release.
 */
public class ImageLoader2 {

    private ImageView lastView;
    private final List<ImageView> views = new ArrayList<ImageView>();

    public ImageLoader2(Context context) {
    }

    public void display(ImageView view, String url) {
        lastView = view;
        // The contains check keeps a view shown many times in the list once, so release cancels it
        // once.
        if (!views.contains(view)) {
            views.add(view);
        }
        ImageLoader.getInstance().displayImage(url, view);
    }

    public void release() {
        for (ImageView view : views) {
            ImageLoader.getInstance().cancelDisplayTask(view);
        }
        views.clear();
        // The last view is also in the list, so cancelling it again is harmless.
        if (lastView != null) {
            ImageLoader.getInstance().cancelDisplayTask(lastView);
            lastView = null;
        }
    }
}
