/*
 * Lays out a grid of courses two per list row and opens a course screen when either cell is
 * tapped. updateData fills or extends the flat course list, and getView maps row i onto courses 2i
 * and 2i+1, hiding a cell with no course. Clicks are bound through ClickManager only when a
 * CompositeSubscription has been supplied and is still alive. The click handler posts the course
 * index to a static Handler, which starts CoursePeekerActivity with that course. The Handler holds
 * the adapter weakly, so queued messages do not keep it alive.
 */
package com.alvetro.niuwa.module.course.category.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CourseTemplate;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class CourseSelectAdapter extends BaseAdapter {

    private static final String TAG = CourseSelectAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<CourseTemplate> courseList = new ArrayList<>();
    private UiHandler mUIHandler;
    private int mItemSize;
    /**
     * Held weakly so the adapter does not keep the owner's subscription group alive. While it is
     * unset or collected, getView binds no click handlers.
     */
    protected WeakReference<CompositeSubscription> mSubscriptionsRef;

    public void setSubscriptionsRef(CompositeSubscription subscriptions) {
        mSubscriptionsRef = new WeakReference<>(subscriptions);
    }

    public CourseSelectAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mUIHandler = new UiHandler(this);
    }

    /**
     * With cleanData the list is replaced; otherwise the courses are appended, as when loading
     * further pages. courses must not be null, since ArrayList.addAll throws on null.
     */
    public void updateData(ArrayList<CourseTemplate> courses, boolean cleanData) {
        if (cleanData) {
            courseList.clear();
            courseList.addAll(courses);
        } else  {
            courseList.addAll(courses);
        }

        notifyDataSetChanged();
    }

    // Each row shows two courses side by side.
    @Override
    public int getCount() {
        // Rounds up so an odd last course still gets a row: for example, 5 courses give ceil(2.5)
        // = 3 rows.
        return (int) Math.ceil(courseList.size() / 2.0d);
    }

    @Override
    public CourseTemplate getItem(int i) {
        // The index here is into the flat course list, not a row position.
        return courseList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CourseItemHolder holder;
        if (view == null) {
            holder = new CourseItemHolder();
            view = mInflater.inflate(R.layout.course_item_layout, viewGroup, false);
            holder.container0 = (RelativeLayout) view.findViewById(R.id.container_0);
            holder.thumb0 = (RoundedImageView) view.findViewById(R.id.course_thumb_iv0);
            holder.englishTitle0 = (TextView) view.findViewById(R.id.english_ttl_tv0);
            holder.chineseTitle0 = (TextView) view.findViewById(R.id.chinese_ttl_tv0);
            holder.babyDone0 = (TextView) view.findViewById(R.id.baby_done_tv0);
            holder.allDone0 = (TextView) view.findViewById(R.id.all_done_tv0);

            holder.container1 = (RelativeLayout) view.findViewById(R.id.container_1);
            holder.thumb1 = (RoundedImageView) view.findViewById(R.id.course_thumb_iv1);
            holder.englishTitle1 = (TextView) view.findViewById(R.id.english_ttl_tv1);
            holder.chineseTitle1 = (TextView) view.findViewById(R.id.chinese_ttl_tv1);
            holder.babyDone1 = (TextView) view.findViewById(R.id.baby_done_tv1);
            holder.allDone1 = (TextView) view.findViewById(R.id.all_done_tv1);

            view.setTag(holder);
        } else {
            holder = (CourseItemHolder) view.getTag();
        }

        // Row i covers courses 2i and 2i+1. With 5 courses, row 2 shows course 4 in this cell and
        // hides the second cell, because index 5 is out of range.
        holder.container0.setVisibility(i * 2 < courseList.size() ? View.VISIBLE : View.INVISIBLE);
        if (i * 2 < courseList.size()) {

            CourseTemplate template0 = courseList.get(i * 2);
            String thumb = template0.thmb;

            JlglLog.logDebug(TAG, "thumb = %s", thumb);
            // The tag remembers the raw thumb string last requested for this view. Rebinding a
            // recycled view to the same course then skips a new image request; the comparison uses
            // thumb, not the rewritten url.
            if (null == holder.thumb0.getTag() || !holder.thumb0.getTag().equals(thumb)) {
                String url;
                // For images hosted on that domain, a query is appended asking the server for a
                // thumbnail 320 pixels wide instead of the full image.
                if (!TextUtils.isEmpty(thumb) && thumb.contains("images.example")) {
                        url = thumb + "?imageMogr2/thumbnail/320x";
                } else {
                    url = thumb;
                }
                JlglLog.logDebug(TAG, "url = %s", url);
                ImageLoader.getInstance().displayImage(url, holder.thumb0, ImageOptionsProvider.getInstance().courseThumbOptions());
                holder.thumb0.setTag(thumb);
            }

            holder.englishTitle0.setText(template0.ttl);
            holder.chineseTitle0.setText(template0.cttl);
            // Concatenating with an empty string turns the count into text; passing a plain int to
            // setText would be read as a string resource id.
            holder.babyDone0.setText(template0.donebaby + "");
            holder.allDone0.setText(template0.alldone + "");
            Drawable doneIcon = null;
            // A negative count leaves doneIcon null, which clears the icon.
            if (template0.alldone == 0) {
                // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must
                // be set to the intrinsic size or the icon would not appear.
                doneIcon = MyApplication.getContext().getResources().getDrawable(R.drawable.s_icon_done_grey);
                doneIcon.setBounds(0, 0, doneIcon.getIntrinsicWidth(), doneIcon.getIntrinsicHeight());
            } else if (template0.alldone > 0) {
                doneIcon = MyApplication.getContext().getResources().getDrawable(R.drawable.s_icon_done_color);
                doneIcon.setBounds(0, 0, doneIcon.getIntrinsicWidth(), doneIcon.getIntrinsicHeight());
            }
            holder.allDone0.setCompoundDrawables(doneIcon, null, null, null);
            // The tag carries the course index that performItemClick later reads back.
            holder.container0.setTag(i * 2);

            final View view0 = holder.container0;
            if (mSubscriptionsRef != null && mSubscriptionsRef.get() != null) {
                CompositeSubscription subscriptions = mSubscriptionsRef.get();
                // A recycled view still has the binding from its earlier row. Unsubscribing it and
                // removing it from the group keeps one handler per view and stops the group from
                // growing with every rebind.
                if (holder.clickSub0 != null) {
                    holder.clickSub0.unsubscribe();
                    subscriptions.remove(holder.clickSub0);
                }
                holder.clickSub0 = ClickManager.bindClick(view0, new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        performItemClick(view0);
                    }
                });
                subscriptions.add(holder.clickSub0);
            }
        }

        // Same steps as the first cell, for course 2i+1.
        holder.container1.setVisibility(i * 2 + 1 < courseList.size() ? View.VISIBLE : View.INVISIBLE);
        if (i * 2 + 1 < courseList.size()) {
            CourseTemplate template1 = courseList.get(i * 2 + 1);
            String thumb = template1.thmb;

            JlglLog.logDebug(TAG, "thumb = %s", thumb);
            // As above, the image is only requested again when the thumb string differs from the
            // one last loaded into this view.
            if (null == holder.thumb1.getTag() || !holder.thumb1.getTag().equals(thumb)) {
                String url;
                    if (!TextUtils.isEmpty(thumb) && thumb.contains("images.example")) {
                        url = thumb + "?imageMogr2/thumbnail/320x";
                    } else {
                        url = thumb;
                    }
                JlglLog.logDebug(TAG, "url = %s", url);
                ImageLoader.getInstance().displayImage(url, holder.thumb1, ImageOptionsProvider.getInstance().courseThumbOptions());
                holder.thumb1.setTag(thumb);
            }

            holder.englishTitle1.setText(template1.ttl);
            holder.chineseTitle1.setText(template1.cttl);
            holder.babyDone1.setText(template1.donebaby + "");
            holder.allDone1.setText(template1.alldone + "");
            Drawable doneIcon = null;
            if (template1.alldone == 0) {
                doneIcon = MyApplication.getContext().getResources().getDrawable(R.drawable.s_icon_done_grey);
                doneIcon.setBounds(0, 0, doneIcon.getIntrinsicWidth(), doneIcon.getIntrinsicHeight());
            } else if (template1.alldone > 0){
                doneIcon = MyApplication.getContext().getResources().getDrawable(R.drawable.s_icon_done_color);
                doneIcon.setBounds(0, 0, doneIcon.getIntrinsicWidth(), doneIcon.getIntrinsicHeight());
            }
            holder.allDone1.setCompoundDrawables(doneIcon, null, null, null);
            // Stores index 2i+1 for the click handler.
            holder.container1.setTag(i * 2 + 1);

            final View view1 = holder.container1;
            // Without a live subscription group, this cell gets no click handler.
            if (mSubscriptionsRef != null && mSubscriptionsRef.get() != null) {
                CompositeSubscription subscriptions = mSubscriptionsRef.get();
                if (holder.clickSub1 != null) {
                    holder.clickSub1.unsubscribe();
                    subscriptions.remove(holder.clickSub1);
                }
                holder.clickSub1 = ClickManager.bindClick(view1, new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        performItemClick(view1);
                    }
                });
                subscriptions.add(holder.clickSub1);
            }
        }

        return view;
    }

    /**
     * Reads the course index from the clicked container's tag and posts it as arg1 of a message
     * with what 0. The activity is then started from the handler's queue rather than inside the
     * click callback.
     */
    private void performItemClick(final View itemView) {
        final int position = (Integer) itemView.getTag();
        Message msg = mUIHandler.obtainMessage(0);
        msg.arg1 = position;
        mUIHandler.sendMessage(msg);
    }

    /**
     * A static class holding only a weak reference, so pending messages do not keep the adapter or
     * its context from being collected.
     */
    private static class UiHandler extends Handler {
        private WeakReference<CourseSelectAdapter> adapterRef;

        public UiHandler(CourseSelectAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Messages arriving after the adapter is gone are dropped.
            if (adapterRef.get() == null) {
                return;
            }

            if (msg.what == 0) {
                try {
                    int position = msg.arg1;
                    // The index was stored at bind time. If the list shrank since then, get
                    // throws, and the catch below reports the exception instead of crashing.
                    CourseTemplate ct = adapterRef.get().courseList.get(position);
                    String id = ct._id;
                    Bundle bundle = new Bundle();
                    Intent i = new Intent(adapterRef.get().mContext, CoursePeekerActivity.class);
                    i.putExtra("KEY_COURSE_ID", id);
                    // putExtra with the course object compiles only because CourseTemplate is
                    // Serializable or Parcelable, so the whole course travels with the intent next
                    // to its id.
                    i.putExtra("course", ct);

                    i.putExtras(bundle);

                    // The cast on the following line assumes mContext is an Activity. If it is
                    // not, the ClassCastException is caught and reported, after the activity has
                    // already been started.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    adapterRef.get().mContext.startActivity(i);
                    ((Activity) adapterRef.get().mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }

    /**
     * Caches both cells' views and the current click subscription of each, so rebinding a recycled
     * row can cancel the old bindings.
     */
    private static class CourseItemHolder {
        public RelativeLayout container0;
        public RoundedImageView thumb0;
        public TextView englishTitle0;
        public TextView chineseTitle0;
        public TextView babyDone0;
        public TextView allDone0;
        public RelativeLayout container1;
        public RoundedImageView thumb1;
        public TextView englishTitle1;
        public TextView chineseTitle1;
        public TextView babyDone1;
        public TextView allDone1;
        public Subscription clickSub0;
        public Subscription clickSub1;
    }
}
