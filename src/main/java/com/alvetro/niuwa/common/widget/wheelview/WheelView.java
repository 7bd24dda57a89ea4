package com.alvetro.niuwa.common.widget.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items in a scrolling column, "offset" blank rows above and below, and
 * the row in the middle selected once scrolling stops. Selected indices count the blank rows, so
 * with an offset of 1 the first item is index 1.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout column;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex = 1;
    private int itemHeight;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        column.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(getContext());
            row.setText(item);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(18);
            column.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        setMinimumHeight(itemHeight * (offset * 2 + 1));
        highlight(offset);
    }

    /**
     * Scrolls so that the item at this position of the list given to setItems is selected.
     */
    public void setSelection(final int position) {
        selectedIndex = position + offset;
        // Posted, so that a wheel not laid out yet (no scroll range) scrolls once it is.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, position * itemHeight);
            }
        });
        highlight(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > 0) {
            itemHeight = h / (offset * 2 + 1);
            for (int i = 0; i < column.getChildCount(); i++) {
                column.getChildAt(i).getLayoutParams().height = itemHeight;
            }
            column.requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && itemHeight > 0 && !items.isEmpty()) {
            int position = Math.round(getScrollY() / (float) itemHeight);
            position = Math.max(0, Math.min(position, items.size() - offset * 2 - 1));
            selectedIndex = position + offset;
            smoothScrollTo(0, position * itemHeight);
            highlight(selectedIndex);
            if (listener != null) {
                listener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
        return handled;
    }

    private void highlight(int index) {
        for (int i = 0; i < column.getChildCount(); i++) {
            ((TextView) column.getChildAt(i)).setTextColor(i == index ? Color.rgb(0xFF, 0x8A, 0x3D) : Color.GRAY);
        }
    }
}
