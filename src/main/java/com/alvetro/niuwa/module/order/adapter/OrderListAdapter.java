/*
 * Backs the order list with a list of order records that only grows or is replaced. updateDataSet
 * adds a page of records, getView fills a recycled row with the item's thumbnail, title and price,
 * and getOrderId maps a row back to its order id. The adapter never calls notifyDataSetChanged
 * itself, so the caller must call it after every update.
 */
package com.alvetro.niuwa.module.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.OrderListTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    /**
     * Starts empty and only updateDataSet changes it; every position-based method indexes into it
     * directly.
     */
    private List<OrderListTemplate.DataBean> mDataSet;
    private Context mContext;

    public OrderListAdapter(Context context) {
        this.mContext = context;
        mDataSet = new ArrayList<>();
    }

    /**
     * With isRefresh true the old rows are dropped first, so the list shows only the new page;
     * with false the page is appended, so pages pile up in the order they arrive. A null list
     * throws from addAll.
     */
    public void updateDataSet(List<OrderListTemplate.DataBean> dataBeanList, boolean isRefresh){
        if(isRefresh){
            mDataSet.clear();
            mDataSet.addAll(dataBeanList);
        } else {
            mDataSet.addAll(dataBeanList);
        }
    }

    /**
     * A position at or past the end returns null instead of throwing, e.g. position 3 with 3 rows
     * gives null; a negative position still throws from get.
     */
    public String getOrderId(int position){
        if(position < mDataSet.size()) {
            return mDataSet.get(position).getOid();
        }
        return null;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names a slot, not an order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A row is inflated and its three child views cached in a ViewHolder tag only when no
        // recycled view is offered; recycled rows reuse the cached lookups.
        if(convertView == null){

            convertView = View.inflate(mContext, R.layout.item_order_list, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.price = (TextView)convertView.findViewById(R.id.price);

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        OrderListTemplate.DataBean.ItemBean itemBean = mDataSet.get(position).getItem();

        if(itemBean != null) {
            ImageLoader.getInstance().displayImage(itemBean.getThmb(), viewHolder.icon, ImageOptionsProvider.getInstance().getThumbnailOptions());
            viewHolder.title.setText(itemBean.getTtl());

            viewHolder.price.setText(itemBean.getPrice());
        }
        return convertView;
    }

    static class ViewHolder{
        public ImageView icon;
        public TextView title;
        public TextView price;
    }
}
