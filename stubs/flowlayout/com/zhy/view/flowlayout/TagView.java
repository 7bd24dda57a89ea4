/*
 * Stand-in for the flow layout library (com.zhy.view.flowlayout, not served by any registry):
 * one tag in a TagFlowLayout, a frame around the tag's content.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.widget.FrameLayout;

public class TagView extends FrameLayout {
    public TagView(Context context) {
        super(context);
    }
}
