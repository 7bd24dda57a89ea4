/*
 * Stand-in for GuideView (com.blog.www.guideview, not served by any registry): a first-use guide
 * that dims the screen, leaves the target view uncovered and shows components beside it.
 */
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

/** A view shown beside the target: anchor side, fit along that side, and offsets in dp. */
public interface Component {
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    int FIT_START = 32;
    int FIT_END = 48;
    int FIT_CENTER = 16;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
