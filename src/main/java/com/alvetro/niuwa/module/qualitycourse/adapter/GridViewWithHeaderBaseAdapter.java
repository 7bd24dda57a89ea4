/*
 * Turns a flat list of item views supplied by a subclass into list rows: getCount reports rows,
 * and each row is a horizontal LinearLayout with mNumColumns cells. Subclasses supply getItemCount
 * and getItemView. getView builds a row on first use and rebinds a recycled row later, giving each
 * cell an equal share of the parent width minus row padding. Cell clicks go through
 * RowItemClickListener to the listener set with setOnGridClickListener, carrying the flat item
 * position.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.common.util.DeviceUtil;

/**
 * Adapter that lays out its item views in rows of columns; headers are not supported.
 */
public abstract class GridViewWithHeaderBaseAdapter extends BaseAdapter {

    private int mNumColumns;
    public static final float RATIO = 0.6666667f;
    /**
     * Computed per instance at construction: half the screen width, with the height at two thirds
     * of that, e.g. a 1080 px screen gives 540 by 360.
     */
    public int mItemWidth = DeviceUtil.getScreenWidth() / 2;
    public int mItemHeight = (int) (mItemWidth * RATIO);
    /**
     * One LayoutParams object, shared by every view passed to relayoutItemView.
     */
    public RelativeLayout.LayoutParams params;

    public interface GridItemClickListener {
        void onGridItemClicked(View view, int position, long id);
    }

    protected Context mContext;

    private GridViewWithHeaderBaseAdapter.GridItemClickListener mGridItemClickListener;

    public final void setOnGridClickListener(GridViewWithHeaderBaseAdapter.GridItemClickListener listener) {
        this.mGridItemClickListener = listener;
    }


    /**
     * Clicks arriving before a listener is set are dropped; the id comes from the subclass's
     * getItemId.
     */
    private final void onGridItemClicked(View view, int position) {
        if (this.mGridItemClickListener != null) {
            mGridItemClickListener.onGridItemClicked(view, position, getItemId(position));
        }
    }

    public GridViewWithHeaderBaseAdapter(Context context) {
        mContext = context;
        // The column count must stay positive, because getCount and getView divide by it.
        mNumColumns = 1; // by default is 1
    }

    public abstract int getItemCount();

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    public final int getNumColumns() {
        return this.mNumColumns;
    }

    /**
     * Notifies the list, so the row count and rows are computed again with the new grouping.
     */
    public final void setNumColumns(int n) {
        mNumColumns = n;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows round up: 5 items in 2 columns give ceil(2.5) = 3 rows, the last with one empty
        // slot.
        int rows = (int) Math.ceil(this.getItemCount() * 1.0F / this.getNumColumns());
        return rows;
    }

    /**
     * An empty hook, called once per new row with the first cell and the last cell set in the
     * loop; subclasses override it to space cells.
     */
    protected void setPaddingAndMargin(View view, View nextView, int numbersPerLine) {

    }

    /**
     * horizontal padding of each row, in pixels
     */
    private int mRowPadding;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemWidth = 0;
        if (parent != null) {
            // Example: a 1080 px parent, 20 px padding and 2 columns give (1080 - 40) / 2 = 520 px
            // per cell; before layout the parent width can be 0, giving zero-width cells.
            itemWidth = (parent.getWidth() - 2 * mRowPadding) / this.mNumColumns;
        } else if (convertView != null) {
            itemWidth = (convertView.getWidth() - 2 * mRowPadding) / this.mNumColumns;
        }

        // A recycled convertView is cast to LinearLayout, so it must be a row built by
        // createItemRow.
        if (convertView == null) {
            convertView = createItemRow(position, parent, itemWidth);
        } else {
            updateItemRow(position, parent, (LinearLayout) convertView, itemWidth);
        }
        return convertView;
    }

    private LinearLayout createItemRow(int position, ViewGroup parent, int itemWidth) {
        LinearLayout rowView = new LinearLayout(mContext);
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        rowView.setPadding(mRowPadding, 0, mRowPadding, 0);
        View firstView = null;
        View secondView = null;
        for (int i = 0; i < this.mNumColumns; i++) {
            // Flat item index: row 2 with 2 columns gives 4 for slot 0 and 5 for slot 1.
            int realPos = this.mNumColumns * position + i;
            View view = null;
            if (realPos < this.getItemCount()) {
                view = this.getItemView(realPos, null, parent);
                view.setVisibility(View.VISIBLE);
                // A second getItemView call passes the new view as convertView, and the click
                // listener goes on the view that call returns.
                View clickView = this.getItemView(realPos, view, parent);
                clickView.setOnClickListener(new RowItemClickListener(realPos));
            } else {
                // Slots past the last item hold an invisible copy of item 0's view, so every cell
                // keeps the same width; item 0 exists whenever a row is requested, since getCount
                // is 0 for no items.
                view = this.getItemView(0, null, parent);
                view.setVisibility(View.INVISIBLE);
            }

            // With more than two columns, secondView ends up holding the last cell.
            if (i == 0) {
                firstView = view;
            } else {
                secondView = view;
            }
            rowView.addView(view);
            // addView gives a child default LinearLayout params when it has none, so lp is
            // non-null here.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = itemWidth;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(lp);
        }
        setPaddingAndMargin(firstView, secondView, this.mNumColumns);
        return rowView;
    }

    public void setRowPadding(int padding) {
        mRowPadding = padding;
    }

    private void updateItemRow(int position, ViewGroup parent, LinearLayout rowView, int itemWidth) {
        for (int i = 0; i < this.mNumColumns; i++) {
            int realPos = this.mNumColumns * position + i;
            // Reuses the cell in slot i; a missing slot gets a plain placeholder View so the row
            // keeps mNumColumns children.
            View view = rowView.getChildAt(i);
            if (view == null) {
                view = new View(mContext);
                rowView.addView(view);
            }

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = itemWidth;
            view.setLayoutParams(lp);

            if (realPos < this.getItemCount()) {
                view.setVisibility(View.VISIBLE);
                View itemView = this.getItemView(realPos, view, parent);
                // A slot whose view has no tag is replaced, at the same index, by the view
                // getItemView returned.
                if (view.getTag() == null) {
                    rowView.removeViewAt(i);
                    rowView.addView(itemView, i);
                }
                // A fresh listener on each rebind makes the click report the row's current flat
                // position.
                itemView.setOnClickListener(new RowItemClickListener(realPos));
                itemView.equals(view);
            } else {
                // Trailing empty slots are hidden but keep their width, so the filled cells do not
                // stretch.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void relayoutItemView(View view) {
        // Created once on first use and reused, so each view laid out here shares these params.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = mItemHeight;
        view.setLayoutParams(params);
    }

    private class RowItemClickListener implements View.OnClickListener {
        /**
         * Fixed when the row is built or rebound, and reported unchanged on click.
         */
        private int position;

        public RowItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View view) {
            GridViewWithHeaderBaseAdapter.this.onGridItemClicked(view, position);
        }
    }

}
