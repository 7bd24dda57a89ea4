/*
 * Chooses how to open a sub-lesson by testing its type in a fixed order. It either hands the
 * ticket to the resource view or builds an Intent with the extras that player reads. Every started
 * Intent carries the same ticket extra, and the launch adapts to whether the stored Context is an
 * Activity.
 */
package com.alvetro.niuwa.module.mcphonics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.game.McPhNativeGameActivity;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.speak.ParentSpeakActivity;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;

/**
 * Opens a lesson's sub-lesson in the player its type needs, handing on the sub-lesson's ticket:
 * an interactive sub-lesson through its resource view, a PrepareInteractResView (which fetches the
 * package and then starts the lesson), a video, a speaking card, a native game, or the sub-lesson's web page.
 */
public class LessonJumpHelper {

    private final Context mContext;

    public LessonJumpHelper(Context context) {
        mContext = context;
    }

    public void jumpCourse(String lessonId, Lessons.SubsBean sub, McPcSubTaskTicket ticket, View resView) {
        // A sub-lesson without a resource opens nothing, since each branch that starts a screen
        // reads sub.resource.
        if (sub == null || sub.resource == null) {
            return;
        }
        Intent intent;
        // Interactive sub-lessons return before any Intent is built; if resView is not a
        // PrepareInteractResView, the tap does nothing.
        if (sub.isInteractionGame() || sub.isNewInteractionGame()) {
            if (resView instanceof PrepareInteractResView) {
                ((PrepareInteractResView) resView).setMcPcSubTaskTicket(ticket);
                ((PrepareInteractResView) resView).startDownload();
            }
            return;
        } else if (sub.isVideo()) {
            intent = new Intent(mContext, VideoActivity.class);
            intent.putExtra("rid", sub.resource._id);
            intent.putExtra("from_practise", true);
            // The watch flag is true for any of the three watch types, so the video player gets
            // one boolean rather than the type.
            intent.putExtra(VideoActivity.IS_WATCH, sub.isMcWatch() || sub.isSongWatch() || sub.isFunWatch());
        } else if (sub.isPronounce()) {
            intent = new Intent(mContext, ParentSpeakActivity.class);
            intent.putExtra("subtask_id", sub._id);
            intent.putExtra("course_id", lessonId);
            intent.putExtra("rid", sub.resource._id);
            intent.putExtra("show_score", true);
            // The speaking card's ticket repeats the ids put in above, plus the ticket's position
            // and the sub-lesson type.
            intent.putExtra("PARAM_COURSE_TICKET", new SubCourseTicket().setResourceId(sub.resource._id).setCourseId(lessonId)
                    .setTaskId(sub._id).setTaskPostion(ticket.position).setTaskType(sub.typ));
        } else if (sub.isNativeGame()) {
            intent = new Intent(mContext, McPhNativeGameActivity.class);
            intent.putExtra("rid", sub.resource._id);
            intent.putExtra("id", lessonId);
            intent.putExtra("typ", sub.typ);
            intent.putExtra("url", sub.resource.tgt);
        } else if (!TextUtils.isEmpty(sub.resource.tgt)) {
            intent = new Intent(mContext, InterwebLandscapeActivity.class);
            intent.putExtra("key_url", sub.resource.tgt);
        } else {
            return;
        }
        intent.putExtra("mc_pc_sub_task_ticket", ticket);
        // On Android, starting an activity from a Context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, and the slide animation can only be set on an Activity.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }
}
