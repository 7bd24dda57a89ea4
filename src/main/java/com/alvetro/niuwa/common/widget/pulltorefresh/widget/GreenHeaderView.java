package com.alvetro.niuwa.common.widget.pulltorefresh.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.alvetro.niuwa.R;

/**
 * Refresh header: a green spinner shown at the top of a VRefreshLayout while it refreshes.
 */
public class GreenHeaderView extends ProgressBar {

    public GreenHeaderView(Context context) {
        super(context);
        setIndeterminate(true);
        getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
    }
}
