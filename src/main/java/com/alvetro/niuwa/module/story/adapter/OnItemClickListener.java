package com.alvetro.niuwa.module.story.adapter;

import android.view.View;

/**
 * Told which shelf item was tapped; the view carries the item as its tag.
 */
public interface OnItemClickListener {

    void onItemClick(View v);
}
