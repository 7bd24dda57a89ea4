package com.alvetro.niuwa.common.widget.customview;

/** A tap on the empty page that {@link SuperView} shows. */
public interface OnEmptyViewClickListener {
    void onEmptyViewClick();
}
