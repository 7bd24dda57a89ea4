/*
 * Loads one lesson by the id in its arguments and lists its sub-lessons as tappable rows.
 * onCreateView finds the views, wires the error page and calls request. request fetches the lesson
 * for the current baby off the main thread and hands the answer to show. show fills the title and
 * rebuilds the rows, and each row's click either shows a lock message or builds a ticket for
 * LessonJumpHelper.
 */
package com.alvetro.niuwa.module.unit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.BaseTemplate;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.SingleLessonData;
import com.alvetro.niuwa.module.mcphonics.LessonJumpHelper;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.services.SystemMsgService;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A single lesson opened by its id (jlgl://singlelesson): its title and sub-lessons; a tap on a
 * sub-lesson opens its player, a locked one says so (to be bought first while the lesson is sold).
 */
public class QualityCourseDetailFragment extends BaseFragment {

    private static final String ARG_LESSON_ID = "lesson_id";
    private static final String ARG_FROM_PEEKER = "from_peeker";

    private SuperView mSuperView;
    private TextView mTitle;
    private LinearLayout mSubs;
    private LessonJumpHelper mJumpHelper;

    /**
     * The lesson id is kept in the arguments, where request reads it, so it survives the system
     * re-creating the fragment.
     */
    public static QualityCourseDetailFragment newInstance(String lessonId, boolean fromPeeker) {
        Bundle args = new Bundle();
        args.putString(ARG_LESSON_ID, lessonId);
        args.putBoolean(ARG_FROM_PEEKER, fromPeeker);
        QualityCourseDetailFragment fragment = new QualityCourseDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_quality_course_detail, container, false);
        mSuperView = (SuperView) root.findViewById(R.id.super_view);
        mTitle = (TextView) root.findViewById(R.id.course_title);
        mSubs = (LinearLayout) root.findViewById(R.id.sub_course_list);
        mJumpHelper = new LessonJumpHelper(getActivity());
        // Refresh repeats the whole request, which shows the loading state again; the error page's
        // back button goes through the activity's own back handling.
        mSuperView.setOnErrorClickListener(new ErrorPageListener() {
            @Override
            public void onRefreshButtonClick() {
                request();
            }

            @Override
            public void onErrorPageBackBtnClick() {
                getActivity().onBackPressed();
            }
        });
        request();
        return root;
    }

    private void request() {
        mSuperView.showLoading();
        // The call runs on the io scheduler and is observed on the main thread, because show and
        // showError touch views. The subscription joins the fragment's subscriptions, and any
        // error, network or parse, ends in the error page.
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getSingleLesson(UserManager.getInstance().getCurrentBabyId(), getArguments().getString(ARG_LESSON_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(template -> show(template), error -> mSuperView.showError()));
    }

    private void show(BaseTemplate<SingleLessonData> template) {
        final SingleLessonData lesson = template.getData();
        // An answer without data counts as a failure, so the page offers refresh instead of
        // showing empty content.
        if (lesson == null) {
            mSuperView.showError();
            return;
        }
        mSuperView.showContent();
        mTitle.setText(lesson.ttl);
        // Rows are cleared first because a refresh calls show again; without this, each retry
        // would append a second copy of the list.
        mSubs.removeAllViews();
        // A null sub list gives no rows rather than a crash, and the title is still shown.
        for (int i = 0; lesson.subs != null && i < lesson.subs.size(); i++) {
            final Lessons.SubsBean sub = lesson.subs.get(i);
            // The index is copied into a final for the click lambda; it is the sub-lesson's place
            // in lesson.subs, and the ticket carries it.
            final int position = i;
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_quality_sub_course, mSubs, false);
            row.setText(sub.desc);
            row.setOnClickListener(v -> {
                if (sub.isLocked()) {
                    // A locked sub-lesson opens nothing. A sold lesson (pay true) shows the fixed
                    // purchase prompt, and any other lesson shows the lock_click_toast string.
                    SystemMsgService.showMessage(lesson.pay ? "购买后才可体验哦" : getString(R.string.lock_click_toast));
                    return;
                }
                // The ticket carries the whole lesson and the tapped position. A sub-lesson
                // without a resource gets a null resource id, and the type is always empty.
                McPcSubTaskTicket ticket = new McPcSubTaskTicket.Builder()
                        .setLessons(lesson)
                        .setPosition(position)
                        .setResId(sub.resource == null ? null : sub.resource._id)
                        .setType("")
                        .build();
                mJumpHelper.jumpCourse(lesson._id, sub, ticket, null);
            });
            mSubs.addView(row);
        }
    }
}
