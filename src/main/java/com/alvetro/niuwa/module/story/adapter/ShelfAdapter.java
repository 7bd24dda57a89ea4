/*
 * Binds a RecyclerView of shelf stories; each row shows a DataPart's thumbnail, level and title,
 * and a tap opens StoryActivity for that story. Binding stores the DataPart in the row root's tag,
 * and the click path reads it back from there. The adapter is set as the root's click listener and
 * is also passed to each ShelfItemHolder as its item listener; onClick forwards to onItemClick.
 * The activity is held only weakly.
 */
package com.alvetro.niuwa.module.story.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.story.StoryActivity;
import com.alvetro.niuwa.module.story.data.json.ShelfContent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, OnItemClickListener {
    private static final String TAG = "ShelfAdapter";

    public static final String STORY_ID = "story id";
    public static final String STORY_TITLE = "story title";

    private ArrayList<ShelfContent.DataPart> mShelfData = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * Held weakly so the adapter does not keep the activity alive; once the activity is collected,
     * clicks do nothing.
     */
    private WeakReference<Activity> mActivityRef;

    public ShelfAdapter(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
        // The inflater is taken from the application context rather than from the activity.
        mLayoutInflater = (LayoutInflater) MyApplication
                .getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * With refresh the list becomes a copy of data; otherwise data is appended. No change
     * notification is sent from here.
     */
    public void updateData(ArrayList<ShelfContent.DataPart> data, boolean refresh) {
        if (refresh) {
            mShelfData.clear();
            mShelfData = new ArrayList<>(data);
        } else {
            mShelfData.addAll(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater
                .inflate(R.layout.shelf_item_layout, parent, false);
        ShelfItemHolder holder = new ShelfItemHolder(view, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JlglLog.logInfo(TAG, "onBindViewHolder,position-->" + position);
        ShelfItemHolder itemHolder = (ShelfItemHolder) holder;

        ShelfContent.DataPart part = mShelfData.get(position);
        // Skips reloading when the thumbnail already shows this image. The tag holds the raw img
        // rather than the rewritten url, so the comparison is against part.img; a null img leaves
        // the tag null and loads again on every bind.
        if (itemHolder.thumb.getTag() == null || !itemHolder.thumb.getTag().equals(part.img)) {

            String source = part.img;
            String url = source;
            // URLs on one particular host get a fixed thumbnail query string appended, while every
            // other URL is used unchanged.
            if (source != null && source.contains("qiniu.alvetro.com")) {
                url = source + "?imageMogr2/thumbnail/320x";
            }
            ImageLoader.getInstance().displayImage(url, itemHolder.thumb,
                    ImageOptionsProvider.getInstance().getImageOptions());
            itemHolder.thumb.setTag(part.img);
        }

        itemHolder.age.setText(part.level);
        itemHolder.cTitle.setText(part.ctitle);
        // The DataPart tag is what onItemClick casts back to start the story, so it must be set on
        // every bind.
        itemHolder.root.setOnClickListener(this);
        itemHolder.root.setTag(part);
    }

    @Override
    public int getItemCount() {
        return mShelfData.size();
    }

    @Override
    public void onItemClick(View v) {
        // Does nothing when the view is null or the activity is gone.
        if (v != null && mActivityRef != null && mActivityRef.get() != null) {
            ShelfContent.DataPart part = (ShelfContent.DataPart) v.getTag();
            Intent intent = new Intent();
            intent.setClass(mActivityRef.get(), StoryActivity.class);
            SubCourseTicket ticket = new SubCourseTicket();
            // The ticket carries only the story's _id, and the extra marks the story as not
            // launched from a course.
            ticket.setResourceId(part._id);
            intent.putExtra("PARAM_COURSE_TICKET", ticket);
            intent.putExtra("PARAM_STORY_FROM_COURSE", false);
            mActivityRef.get().startActivity(intent);
            // The transition is overridden right after startActivity so the story slides in from
            // the bottom.
            mActivityRef.get().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
        }
    }

    @Override
    public void onClick(View v) {
        // Row taps reach the story launch by this path because the root's listener is the adapter.
        onItemClick(v);
    }
}
