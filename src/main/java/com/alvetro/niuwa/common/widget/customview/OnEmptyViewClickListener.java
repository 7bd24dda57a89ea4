package com.alvetro.niuwa.common.widget.customview;

/**
 * A tap on a {@link SuperView}'s empty page.
 */
public interface OnEmptyViewClickListener {

    void onEmptyViewClick();
}
