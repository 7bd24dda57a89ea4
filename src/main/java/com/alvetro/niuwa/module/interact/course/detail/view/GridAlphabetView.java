/*
 * Shows a list of image paths as a four-column grid of square cells, each cell loading its image
 * through ImageLoader with the alphabet display options. fillView hands the list to the adapter,
 * which keeps the reference and redraws the grid.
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

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridAlphabetView extends RelativeLayout {
    /**
     * Sets the column count and is also the divisor for each cell's width, so columns and cell
     * size stay in step.
     */
    public static final int NUM_COUNT = 4;
    private View mRootView;
    private GridView mGridView;
    private AlphabetGridAdapter mGridWordAdapter;

    public GridAlphabetView(Context context) {
        this(context, null);
    }

    public GridAlphabetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridAlphabetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mRootView = View.inflate(getContext(), R.layout.view_gird_words, this);
        mGridView = (GridView) mRootView.findViewById(R.id.gridView);
        mGridView.setNumColumns(NUM_COUNT);
        mGridWordAdapter = new AlphabetGridAdapter();
        mGridView.setAdapter(mGridWordAdapter);
    }

    /**
     * The list is kept by reference. Later edits to the same list appear only after another
     * fillView call.
     */
    public void fillView(ArrayList<String> words) {
        if (mGridWordAdapter != null) {
            mGridWordAdapter.setWords(words);
        }

    }


    static class AlphabetViewHolder {
        public ImageView mIcon;
    }

    static class AlphabetGridAdapter extends BaseAdapter {
        public static final int VIEW_TYPE_COUNT = 1;

        public ArrayList<String> mWords;

        public void setWords(ArrayList<String> words) {
            mWords = words;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A list that CollectionUtils reports as empty yields zero cells; otherwise every path
            // gets one cell.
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
            AlphabetViewHolder holder;
            // Cells are built and sized once and then reused. The holder in the tag avoids
            // repeating findViewById on reuse.
            if (convertView == null) {
                convertView = View.inflate(MyApplication.getContext(), R.layout.view_gird_alphabets, null);
                // Cell width is the screen width split into NUM_COUNT parts, with equal height. On
                // a 1080-pixel screen, 1080 / 4 = 270, giving 270 by 270 cells; integer division
                // drops any remainder.
                int w = DeviceUtil.getScreenWidth() / NUM_COUNT;
                int h = 1 * w;
                convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
                holder = new AlphabetViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.alphabet);
                convertView.setTag(holder);
            } else {
                holder = (AlphabetViewHolder) convertView.getTag();
            }

            // A reused cell gets the path for its new position each time, so the image always
            // follows the position.
            String path = mWords.get(position);
            ImageLoader.getInstance().displayImage(path, holder.mIcon, ImageOptionsProvider.getInstance().getAlphabetOptions());
            return convertView;
        }
    }
}
