/*
 * Shows one parent-course lesson. onCreate binds views, adds a header to the list, reads the "id"
 * extra, subscribes to bus events, asks the presenter to load the lesson and logs a view event.
 * The presenter answers through showData, which fills the header, listen button, finish count and
 * report button. When a flag is set, showData also auto-launches the first sub's video once.
 * Sub-course bus events store the ticket, refresh and log analytics. onRefreshSuccess spots the
 * lesson turning complete and opens the share page; an OK result from that page finishes this
 * activity.
 */
package com.alvetro.niuwa.module.mcphonics.parentcourse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.SectionCompleteTemplete;
import com.alvetro.niuwa.logic.share.ShareUrlBuilder;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailPresenter;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailUi;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.mcphonics.detail.NewMcPcLessonSharePageActivity;
import com.alvetro.niuwa.module.mcphonics.detail.PortraitNewMcPcLessonSharePageActivity;
import com.alvetro.niuwa.module.mcphonics.report.ReportH5Activity;
import com.alvetro.niuwa.module.video.VideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * getUi returns this activity, so presenter callbacks such as showData and onRefreshSuccess land
 * directly here.
 */
public class ParentCourseDetailActivity extends BaseMvpActivity<MCPhonicsDetailPresenter, MCPhonicsDetailUi> implements MCPhonicsDetailUi {
    public static final String TAG = ParentCourseDetailActivity.class.getSimpleName();

    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.finish_count)
    TextView finishCount;
    @BindView(R.id.recycle_view)
    ListView recyclerView;
    @BindView(R.id.listen)
    TextView listen;

    @BindView(R.id.btn_report)
    Button btnReport;
    @BindView(R.id.loading_progress)
    CircleProgressBar loadingProgress;

    TextView courseName;
    TextView courseDesc;
    ImageView titleIcon;

    /**
     * The latest ticket taken from a sub-course bus event, passed straight on to analytics.
     */
    private McPcSubTaskTicket mcPcSubTaskTicket;
    private ParentCourseDetailAdapter adapter;

    private View mHeadView;
    private String mId;

    /**
     * The latest lesson given to showData, and null until the first load. goReport and the
     * analytics calls check it, and onRefreshSuccess compares its completion with the new data.
     */
    private Lessons mLessons;

    @Override
    protected MCPhonicsDetailPresenter createPresenter() {
        return new MCPhonicsDetailPresenter();
    }

    @Override
    protected MCPhonicsDetailUi getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JlglLog.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_course_detail);
        ButterKnife.bind(this);
        initView();
        // When the extra is missing or empty, requestServer and refreshData both do nothing, so
        // the page stays unfilled.
        mId = getIntent().getStringExtra("id");
        // The subscription is added to the presenter's subscription, so its lifetime follows the
        // presenter's.
        addCourseFinishWatcher();

        requestServer();

        reportLessonViewAmplitude();

    }


    /**
     * Skips logging when there is no id; otherwise logs "Lesson View" with the id under "ID".
     */
    public void reportLessonViewAmplitude(){
        if (TextUtils.isEmpty(mId)) {
            return;
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", mId);

        AmplitudeTracker.getInstance().logEventWithProperties("Lesson View", properties);
    }

    private void initView() {
        adapter = new ParentCourseDetailAdapter(this);

        mHeadView = LayoutInflater.from(this).inflate(R.layout.parent_detail_header, null);
        titleIcon = mHeadView.findViewById(R.id.title_icon);
        courseName = mHeadView.findViewById(R.id.course_name);
        courseDesc = mHeadView.findViewById(R.id.course_desc);

        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter is set.
        recyclerView.addHeaderView(mHeadView);

        recyclerView.setAdapter(adapter);
    }

    private void requestServer() {
        if (!TextUtils.isEmpty(mId)) {
            getPresenter().requestServer(mId);
        }
    }

    /**
     * Used after bus events to reload through the presenter's refresh path instead of the initial
     * request.
     */
    private void refreshData() {
        if (!TextUtils.isEmpty(mId)) {
            getPresenter().onRefresh(mId);
        }
    }

    public void showProgress(boolean visibility) {
        loadingProgress.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces portrait on API 27 and above; onStop switches back to landscape, so the
        // orientation flips each time the page is shown or hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @OnClick(R.id.back_icon)
    void back() {
        finish();
    }

    @OnClick(R.id.btn_report)
    void goReport() {
        // The report only opens after a lesson has loaded. Its URL is built from the lesson id and
        // the current baby id, and the share extras reuse the title and thumbnail with an empty
        // description.
        if (mLessons != null) {

            String babyId = UserManager.getInstance().getCurrentBabyId();

            Intent intent = new Intent(this, ReportH5Activity.class);
            intent.putExtra("key_url", ShareUrlBuilder.buildLessonReportUrl(mLessons._id, babyId));
            intent.putExtra("SHARE_THUMB", mLessons.thmb);
            intent.putExtra("SHARE_TTL", mLessons.ttl);
            intent.putExtra("SHARE_DESC", "");
            intent.putExtra("SHARE_RID", mLessons._id);

            startActivity(intent);
        }
    }

    @OnClick(R.id.listen)
    void goListen() {
        // The tag holds lesson.audio as set in showData. Before the first load, or when the lesson
        // has no audio, it is empty and the click does nothing.
        String uri = (String) listen.getTag();
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        UrlRouter.route(this, uri);

        // amplitude
        if (mLessons != null) {
            // The audio click is logged only once the lesson is known, because the event carries
            // its id.
            Map<String, Object> audioClick = new HashMap();
            audioClick.put("LessonID", mLessons._id);
            AmplitudeTracker.getInstance().logEventWithProperties("audio click", audioClick);
        }
    }

    @Override
    public void showData(Lessons lesson) {
        mLessons = lesson;

        // With null or empty subs, both auto-play and adapter.update are skipped, and the list
        // keeps whatever it showed before.
        if(lesson.subs != null && lesson.subs.size() > 0){

            // The flag is cleared before launching so auto-play happens once; the write is
            // asynchronous, but the in-memory check has already passed.
            if (PreferenceHelper.getBoolean("CAN_AUTO_PLAY", false)) {
                PreferenceHelper.putBooleanAsync("CAN_AUTO_PLAY", false);
                List<Lessons.SubsBean> subs = lesson.subs;
                Lessons.SubsBean sub = subs.get(0);
                // The view of the first sub is reported whether or not it is a video.
                adapter.reportSubLessonView(sub);

                // 视频

                if (sub.isVideo()) {

                    Intent goVideo = new Intent();
                    goVideo.setClass(this, VideoActivity.class);
                    // The ticket points at sub 0 with an empty type, so isSc is false for it in
                    // the video screen.
                    goVideo.putExtra("mc_pc_sub_task_ticket",
                            new McPcSubTaskTicket.Builder()
                                    .setLessons(lesson)
                                    .setPosition(0)
                                    .setResId(sub.resource._id)
                                    .setType("").build());
                    goVideo.putExtra("rid", sub.resource._id);
                    goVideo.putExtra("from_practise", true);
                    goVideo.putExtra("extra", false);
                    startActivity(goVideo);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }

            }

            adapter.update(lesson);
        }

        courseDesc.setText(lesson.desc);
        courseName.setText(lesson.ttl);

        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
        // audio.
        listen.setVisibility(TextUtils.isEmpty(lesson.audio) ? View.INVISIBLE : View.VISIBLE);
        listen.setTag(lesson.audio);

        Glide.with(this).load(lesson.thmb).into(titleIcon);

        // For example, doneusers 12 gives the text "12人完成".
        finishCount.setText(lesson.doneusers + "人完成");

        // The report button is shown only for a completed lesson, matching goReport's report URL.
        btnReport.setVisibility(lesson.isComplete() ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Needs mLessons loaded with at least one sub, because the subtask id comes from the first
     * sub. The argument is passed as "flag", and the result comes back to onActivityResult under
     * REQUEST_CODE_WITH_EXIT.
     */
    private void goToNewLessonSharePageActivity(boolean goReport) {
        JlglLog.logInfo(TAG, "goToLessonSharePageActivity...");
        Intent intent = new Intent(this, PortraitNewMcPcLessonSharePageActivity.class);
        intent.putExtra("id", mId);
        intent.putExtra("title", mLessons.ttl);
        intent.putExtra("thumb", mLessons.thmb);
        intent.putExtra("subtask_id", mLessons.subs.get(0)._id);
        intent.putExtra("flag", goReport);
        startActivityForResult(intent, NewMcPcLessonSharePageActivity.REQUEST_CODE_WITH_EXIT);

    }

    @Override
    public void onRefreshSuccess(Lessons lessons) {
        // Fires only on a transition: a lesson was already shown as incomplete and the refreshed
        // one is complete. A null mLessons or an already-complete lesson skips it. The share page
        // opens before showData replaces mLessons.
        if (mLessons != null && !mLessons.isComplete() && lessons.isComplete()) {
            reportLessonComplete(lessons);
            goToNewLessonSharePageActivity(false);
        }
        showData(lessons);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onResume: landscape is restored on API 27 and above when this page stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void reportLessonComplete(Lessons lessons){
        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", lessons._id);

        // Bumps the running user-property count and also logs a separate event with the lesson id.
        AmplitudeTracker.getInstance().incrementUserProperty("Lesson Complete");
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Complete", properties);

    }

    public void addCourseFinishWatcher() {
        getPresenter().getSubscription().add(EventBus.getInstance().toObservable(EventMessage.class).subscribe(new Action1<EventMessage>() {
            @Override
            public void call(EventMessage eventMessage) {
                handleSubEvent(eventMessage);
            }

            public void handleSubEvent(EventMessage event) {
                int type = event.type;
                // Only the two types below are handled and others are ignored. Both store the
                // ticket, refresh the lesson and log sub-lesson completion.
                switch (type) {
                    // sub course finished
                    case 4131:
                        JlglLog.logInfo(TAG, "MC_PC_SUB_COURSE_FINISH");
                        // The event must carry a ticket; reportSubLesonComplete
                        // dereferences it.
                        mcPcSubTaskTicket = event.ticket;
                        refreshData();
                        reportSubLesonComplete(mcPcSubTaskTicket);
                        break;
                    // sending sub course progress failed
                    case 4133:
                        JlglLog.logInfo(TAG, "MC_PC_SUB_COURSE_SEND_PROGRESS_FAIL");
                        mcPcSubTaskTicket = event.ticket;
                        refreshData();
                        reportSubLesonComplete(mcPcSubTaskTicket);
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleSubEventError(throwable);
            }

            // Errors from the bus stream are only logged; once an error reaches it, the
            // subscription receives no further events.
            public void handleSubEventError(Throwable event) {
                JlglLog.logWarnWithThrowable(TAG, "error", event);
            }
        }));
    }

    /**
     * The "ID" property comes from the ticket's resId. "Type" is "MC-video" for an MC watch sub,
     * otherwise the sub's typ, and it is left out when getSub returns null.
     */
    private void reportSubLesonComplete(McPcSubTaskTicket ticket) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", ticket.getResId());

        Lessons.SubsBean sub = ticket.getSub();
        if (sub != null) {
            if (sub.isMcWatch()) {
                properties.put("Type", "MC-video");
            } else {
                properties.put("Type", sub.typ);
            }
        }

        Map<String, SectionCompleteTemplete> sectionScoreMap = ticket.getSectionScoreMap();
        if (sectionScoreMap != null && sectionScoreMap.size() > 0) {
            List<String> parentScores = new ArrayList<>();
            List<String> realScores = new ArrayList<>();

            // Each entry adds its sectionID as a key with the result, plus two "id&value" strings.
            // For example, section s1 with result 80 and realScore 75 gives s1→80, "s1&80" and
            // "s1&75". A repeated sectionID overwrites the key but adds both pairs to the lists.
            for (Map.Entry<String, SectionCompleteTemplete> entry : sectionScoreMap.entrySet()) {
                String key = entry.getKey();
                SectionCompleteTemplete value = entry.getValue();
                properties.put(value.sectionID, value.result); // section&score

                parentScores.add(value.sectionID + "&" + value.result);
                realScores.add(value.sectionID + "&" + value.realScore);
            }
            // These three properties are added only when the score map is non-empty.
            properties.put("Lesson Type", false);
            properties.put("Parents Score", parentScores);
            properties.put("Real Section Score", realScores);
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Complete", properties);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // An OK result from the share page closes this page as well; any other request code or
            // result is ignored.
            case NewMcPcLessonSharePageActivity.REQUEST_CODE_WITH_EXIT:
                if(resultCode == Activity.RESULT_OK){
                    finish();
                }
                break;
        }
    }

}
