/*
 * Shows unit titles in a horizontal picker list. onBindViewHolder stores each row's UnitsBean as
 * the item view's tag, so a click listener can read the unit from the view it receives. A tap
 * smooth-scrolls the RecyclerView this adapter is attached to onto the tapped row, then forwards
 * the row view to the optional UnitItemClickListener. updateData replaces the list reference and
 * redraws every row.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.util.List;

public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
    private List<SuperRoadMapItem.DataBean.UnitsBean> mUnits;
    /**
     * Captured in onAttachedToRecyclerView; the click handler scrolls it. Clicks therefore expect
     * the adapter to be attached.
     */
    private RecyclerView parentRecycler;

    interface UnitItemClickListener {
        void onUnitItemClick(View unit);
    }

    public UnitItemClickListener mItemClickListener;

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View unitItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unit_picker, parent, false);
        return new UnitViewHolder(unitItem);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        parentRecycler = recyclerView;
    }

    @Override
    public void onBindViewHolder(UnitViewHolder holder, int position) {
        SuperRoadMapItem.DataBean.UnitsBean unitsBean = mUnits.get(position);
        holder.titleView.setText(unitsBean.ttl);
        // The tag holds the bean itself, which is how onUnitItemClick receivers identify which
        // unit was chosen.
        holder.itemView.setTag(mUnits.get(position));
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so the adapter can be shown before updateData is
        // first called.
        if (CollectionUtils.isEmpty(mUnits)) {
            return 0;
        } else {
            return mUnits.size();
        }
    }

    public void updateData(List<SuperRoadMapItem.DataBean.UnitsBean> units) {
        mUnits = units;
        notifyDataSetChanged();
    }

    public void setItemClickListener(UnitItemClickListener listener) {
        mItemClickListener = listener;
    }

    class UnitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;

        public UnitViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.unit_txt);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Scrolls before notifying, so the picker moves even when no listener is set.
            parentRecycler.smoothScrollToPosition(getAdapterPosition());
            if (null != mItemClickListener) {
                mItemClickListener.onUnitItemClick(v);
            }
        }
    }
}
