package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One song of a course's targets: its English title.
 */
public class SongView extends LinearLayout {
    public TextView mSongText;

    public SongView(Context context) {
        super(context);
        mSongText = new TextView(context);
        addView(mSongText);
    }
}
