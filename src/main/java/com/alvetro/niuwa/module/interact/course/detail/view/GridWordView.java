/*
 * Shows word entries as a two-column grid of square cells. Each cell holds an image plus the en
 * and cn texts of one GoodsDetailTemplete.WordData. fillView passes the list to the adapter, which
 * keeps the reference and redraws the grid.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridWordView extends RelativeLayout {

    private View mRootView;
    private GridView mGridView;
    private WordGridAdapter mGridWordAdapter;

    public GridWordView(Context context) {
        this(context, null);
    }

    public GridWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mRootView = View.inflate(getContext(), R.layout.view_gird_words, this);
        mGridView = (GridView) mRootView.findViewById(R.id.gridView);
        // These two columns must match the divisor in getView, which sizes each cell to half the
        // screen width.
        mGridView.setNumColumns(2);
        mGridWordAdapter = new WordGridAdapter();
        mGridView.setAdapter(mGridWordAdapter);
    }

    /**
     * Replaces the adapter's list by reference. Later edits to the same list appear only after
     * another fillView call.
     */
    public void fillView(ArrayList<GoodsDetailTemplete.WordData> words) {
        if (mGridWordAdapter != null) {
            mGridWordAdapter.setWords(words);
        }

    }


    static class WordViewHolder {
        public ImageView mIcon;
        public TextView mEngText;
        public TextView mChineseText;
    }

    static class WordGridAdapter extends BaseAdapter {
        public static final int VIEW_TYPE_COUNT = 1;

        public ArrayList<GoodsDetailTemplete.WordData> mWords;

        public void setWords(ArrayList<GoodsDetailTemplete.WordData> words) {
            mWords = words;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A list that CollectionUtils reports as empty gives zero cells, so getView is never
            // asked for a position in it.
            if (CollectionUtils.isEmpty(mWords)) {
                return 0;
            }
            return mWords.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordViewHolder holder;
            // New cells are inflated and sized once. Reused cells keep their size and their holder
            // from the tag.
            if (convertView == null) {
                convertView = View.inflate(MyApplication.getContext(), R.layout.view_word_grid, null);
                // Half the screen width, with equal height. A 720-pixel screen gives 720 / 2 =
                // 360, so cells are 360 by 360; an odd width loses one pixel to integer division.
                int w = DeviceUtil.getScreenWidth() / 2;
                int h = 1 * w;
                convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
                holder = new WordViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.word_icon);
                holder.mEngText = (TextView) convertView.findViewById(R.id.eng_txt);
                holder.mChineseText = (TextView) convertView.findViewById(R.id.chinese_txt);
                convertView.setTag(holder);
            } else {
                holder = (WordViewHolder) convertView.getTag();
            }

            // Both texts and the image are set on every call, so a reused cell never keeps the
            // previous entry's text.
            GoodsDetailTemplete.WordData worddata = mWords.get(position);
            holder.mEngText.setText(worddata.en);
            holder.mChineseText.setText(worddata.cn);
            // The image uses the word display options, not the alphabet options used by the other
            // grid.
            ImageLoader.getInstance().displayImage(worddata.url, holder.mIcon, ImageOptionsProvider.getInstance().getWordOptions());
            return convertView;
        }
    }
}
