/*
 * Highlights the row at a chosen position in cursor-backed lists. getView records the position
 * being drawn in mCurrentPos before CursorAdapter.getView moves the cursor and calls bindView,
 * which compares it with mSelectPos.
 */
package com.alvetro.niuwa.module.audio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;

public class BaseSelectionAdapter extends CursorAdapter {
    /**
     * Both positions start at 0, so row 0 is highlighted until setSelectionPos sets another.
     */
    protected int mSelectPos;
    protected int mCurrentPos;

    public BaseSelectionAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    public BaseSelectionAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public BaseSelectionAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Subclasses supply the row view and its holder tag.
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Only views carrying a holder tag get a background.
        if (null != view.getTag()) {
            if (mSelectPos == mCurrentPos) {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.row_highlight_color));
            } else {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mCurrentPos = position;
        return super.getView(position, convertView, parent);
    }

    /**
     * Nothing is redrawn here; the list must be refreshed for the new highlight to appear.
     */
    public void setSelectionPos(int position) {
        mSelectPos = position;
    }
}
