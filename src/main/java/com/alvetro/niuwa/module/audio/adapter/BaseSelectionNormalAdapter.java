package com.alvetro.niuwa.module.audio.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alvetro.niuwa.R;

/**
 * A list adapter that marks one row as selected: the row of the playing channel or item.
 */
public abstract class BaseSelectionNormalAdapter extends BaseAdapter {

    /**
     * INVALID_POSITION (-1) until a row is selected.
     */
    protected int mSelectedPos = AdapterView.INVALID_POSITION;

    /**
     * Does not redraw; the caller notifies the adapter.
     */
    public void setSelectionPos(int position) {
        mSelectedPos = position;
    }

    /**
     * Highlights the row when it is the selected one.
     */
    protected void changeItemBgColor(View view, int position) {
        view.setBackgroundColor(view.getResources().getColor(
                position == mSelectedPos ? R.color.row_highlight_color : R.color.transparent));
    }
}
