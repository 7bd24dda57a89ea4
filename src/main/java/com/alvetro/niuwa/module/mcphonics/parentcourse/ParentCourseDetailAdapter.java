/*
 * Backs the list of a lesson's sub-tasks. update copies the lesson's subs and refreshes the list,
 * and getView binds each row's icon, label and completion status from the sub-task type. A row
 * click, debounced by one shared ClickManager, logs an analytics event and then opens a screen
 * chosen by the sub-task kind. Pronunciation tasks first ask for microphone permission and open
 * the speaking screen, video tasks open the video player, and other tasks with a target URL open a
 * web page. Each launch carries a McPcSubTaskTicket built from the current lesson and the row
 * position.
 */
package com.alvetro.niuwa.module.mcphonics.parentcourse;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.speak.ParentSpeakActivity;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.yanzhenjie.permission.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家长课堂详情页面的adpter
 */

public class ParentCourseDetailAdapter extends BaseAdapter {
    /**
     * Rows currently shown. update replaces the whole list, and getView reads from it by position.
     */
    private List<Lessons.SubsBean> mDataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Lesson last passed to update. Rows only exist after update, so a click always finds this
     * set, and onItemClick and goPronounce read its _id.
     */
    private Lessons mLesson;


    /**
     * The context inflates rows and launches activities. When it is an Activity it also drives
     * slide transitions, and when it is a ParentCourseDetailActivity it hides that screen's
     * progress.
     */
    public ParentCourseDetailAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * lesson must be non-null because its subs field is read. A null subs list leaves the rows
     * empty, so getCount returns 0.
     */
    public void update(Lessons lesson) {
        mLesson = lesson;
        mDataList.clear();
        if (lesson.subs != null) {
            mDataList.addAll(lesson.subs);
        }
        notifyDataSetChanged();
    }


    /**
     * One debouncer is shared by every row, so a quick second tap on any row is ignored, not just
     * a tap on the same row.
     */
    private ClickManager mClickManager = new ClickManager();

    /**
     * The branches are checked in order: pronunciation, then video, then a non-empty resource
     * target. A sub-task that matches none of them does nothing on click.
     */
    private void onItemClick(final Lessons.SubsBean bean, final int position) {
        if (bean.isPronounce()) {
            // Both the granted and the denied callback hide the host screen's progress. Only the
            // granted path opens the speaking screen.
            PermissionUtilsKt.checkPermission(mContext, mContext, Manifest.permission.RECORD_AUDIO, new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    goPronounce(bean, position);

                    if (mContext instanceof ParentCourseDetailActivity) {
                        ((ParentCourseDetailActivity) mContext).showProgress(false);
                    }
                }
            }, new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    if (mContext instanceof ParentCourseDetailActivity) {
                        ((ParentCourseDetailActivity) mContext).showProgress(false);
                    }
                }
            });
        } else if (bean.isVideo()) {
            Intent intent = new Intent();
            intent.setClass(mContext, VideoActivity.class);
            McPcSubTaskTicket mcPcSubTaskTicket = new McPcSubTaskTicket.Builder()
                    .setLessons(mLesson)
                    .setPosition(position)
                    .setResId(bean.resource._id)
                    .setType("")
                    .build();
            // The ticket extra is added only when a lesson is set, while rid and the two booleans
            // are always sent.
            if (mLesson != null) {
                intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);
            }
            intent.putExtra("rid", bean.resource._id);
            intent.putExtra("from_practise", true);
            intent.putExtra("extra", false);
            mContext.startActivity(intent);
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        } else if (!TextUtils.isEmpty(bean.resource.tgt)) {
            // Every parameter is appended with a leading '&', so tgt is expected to already hold a
            // query string. For example, tgt "x?a=1" becomes
            // "x?a=1&lid=L&subtaskid=S&bid=B&status=1".
            String url = bean.resource.tgt;
            url += "&lid=" + mLesson._id;
            url += "&subtaskid=" + bean._id;
            url += "&bid=" + UserManager.getInstance().getCurrentBabyId();
            url += "&status=" + bean.status;

            Intent intent = new Intent(mContext, ParentSubCourseActivity.class);
            intent.putExtra("key_url", url);
            intent.putExtra("KEY_SHOW_SUSPENSION_", true);
            intent.putExtra("HIDE SUSPENSION SHARE", true);
            intent.putExtra("typ", bean.typ);
            intent.putExtra("id", bean._id);
            McPcSubTaskTicket mcPcSubTaskTicket = new McPcSubTaskTicket.Builder()
                    .setLessons(mLesson)
                    .setPosition(position)
                    .setResId(bean.resource._id)
                    .setType("")
                    .build();
            if (mLesson != null) {
                intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);
            }
            // FLAG_ACTIVITY_NEW_TASK lets this start even when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        }
    }

    /**
     * Sends the ids in two forms: as Bundle strings, and as a SubCourseTicket with course, task,
     * position and type. The McPcSubTaskTicket is sent alongside them.
     */
    private void goPronounce(Lessons.SubsBean bean, int index) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(mContext, ParentSpeakActivity.class);
        bundle.putString("subtask_id", bean._id);
        bundle.putString("course_id", mLesson._id);
        bundle.putString("rid", bean.resource._id);

        SubCourseTicket subCourseTicket = new SubCourseTicket();
        subCourseTicket.setResourceId(bean.resource._id);
        //set param for subCourseTicket: course id
        subCourseTicket.setCourseId(mLesson._id)
                //set param for subCourseTicket: subtask id
                .setTaskId(bean._id)
                //set param for subCourseTicket: position index
                .setTaskPostion(index)
                //set param for subCourseTicket:  sub task type
                .setTaskType(bean.typ);

        intent.putExtra("PARAM_COURSE_TICKET", subCourseTicket);

        McPcSubTaskTicket mcPcSubTaskTicket = new McPcSubTaskTicket.Builder()
                .setLessons(mLesson)
                .setPosition(index)
                .setResId(bean.resource._id)
                .setType("")
                .build();
        if (mLesson != null) {
            intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);
        }

        bundle.putBoolean("cancel_cd", true);
        bundle.putBoolean("show_score", true);
        // The Bundle's entries are merged into the intent's extras, so they sit beside the ticket
        // extras set above.
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    /**
     * Logs a "Sub Lesson View" event. MC watch sub-tasks are reported with the type "MC-video",
     * and all others with their raw typ. "Lesson Type" is always false.
     */
    public void reportSubLessonView(Lessons.SubsBean subsBean) {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", subsBean._id);
        if (subsBean.isMcWatch()) {
            map.put("Type", "MC-video");
        } else {
            map.put("Type", subsBean.typ);
        }
        map.put("Lesson Type", false);
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson View", map);

    }


    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the sub-task, so callers must read the data list
        // to get the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The view holder is created once per inflated row and then read back from the tag when a
        // row is reused.
        ItemViewHolder itemViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_parent_course_detail, null);
            itemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        final Lessons.SubsBean bean = mDataList.get(position);

        // These are the defaults for a typ that none of the branches below match: the unknown icon
        // and an empty label.
        int iconId = R.drawable.roadmap_icon_unknown;
        String name = "";

        if ("songtouch".equals(bean.typ)) {
            iconId = R.drawable.nicon_parenting_touch;
            name = "儿歌抚触";
        } else if ("song".equals(bean.typ)) {
            iconId = R.drawable.nicon_parenting_song;
            name = "学唱儿歌";
        } else if ("word".equals(bean.typ)) {
            iconId = R.drawable.nicon_parenting_word;
            name = "亲子口语";
        } else if ("pronounce".equals(bean.typ)) {
            iconId = R.drawable.nicon_parenting_pronounce;
            name = "漂亮发音";
        } else if ("interaction".equals(bean.typ)) {
            iconId = R.drawable.nicon_parenting_interact;
            name = "亲子互动";
        } else if ("extension".equals(bean.typ)) {
            iconId = R.drawable.nicon_parenting_extension;
            name = "拓展活动";
        }


        itemViewHolder.iconView.setImageResource(iconId);
        itemViewHolder.nameView.setText(name);

        // Both branches set the drawable and the text, so a reused row never keeps the previous
        // row's done icon or its "not done" text.
        if (bean.isCompleted()) {
            Drawable icon = mContext.getResources().getDrawable(R.drawable.nicon_done_red);
            itemViewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            itemViewHolder.statusView.setText("");
        } else {
            itemViewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            itemViewHolder.statusView.setText("未完成");
        }
        // A new listener is set on every bind, so it always captures the bean and position
        // currently shown in this reused row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mClickManager.isFastClick()) {
                    reportSubLessonView(bean);
                    onItemClick(bean, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so getView does not look them up again on each bind.
     */
    static class ItemViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public CheckedTextView finishView;
        public TextView statusView;

        public ItemViewHolder(View rootView) {
            iconView = (ImageView) rootView.findViewById(R.id.sub_course_icon);
            nameView = (TextView) rootView.findViewById(R.id.sub_course_name);
            finishView = (CheckedTextView) rootView.findViewById(R.id.sub_course_finish);
            statusView = (TextView) rootView.findViewById(R.id.status_tv);
        }
    }
}
