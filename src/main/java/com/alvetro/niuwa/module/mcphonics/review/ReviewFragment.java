/*
 * Shows review progress for one level and switches among three containers: nothing to review,
 * start reviewing, and progress or finished. The first load runs when the view is created;
 * event-bus messages with codes 4131 or 4133 reload with isComplete true, which shows progress and
 * can log completion. mData keeps the latest server data and beginCur the position at the first
 * unfinished load, and both feed the analytics counts. Buttons start the review game, go back or
 * share, and a successful share leaves the screen after a short delay.
 */
package com.alvetro.niuwa.module.mcphonics.review;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.ReviewsTemplate;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.mcphonics.LessonJumpHelper;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.services.SystemMsgService;
import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReviewFragment extends BaseFragment implements ShareSuccessListener {

    private static final String TAG = "ReviewFragment";

    public static final String FRAGMENT_TAG = ReviewFragment.class.getCanonicalName();

    /**
     * Set in onCreateView and released in onDestroyView, which clears the bound view fields below.
     */
    private Unbinder unbinder;

    /**
     * Created in onCreate from the fragment context and used by goToGame to open the review
     * lesson.
     */
    private LessonJumpHelper mLessonJumpHelper;

    @BindView(R.id.finish_review_container)
    RelativeLayout finishReviewContainer;

    @BindView(R.id.no_review_container)
    RelativeLayout noReviewContainer;

    @BindView(R.id.finish_continue)
    TextView finishContinue;

    @BindView(R.id.finish_tomorrow)
    TextView finishTomorrow;

    @BindView(R.id.start_review_container)
    RelativeLayout startReviewContainer;

    @BindView(R.id.course_title)
    TextView courseTitle;

    @BindView(R.id.course_done_txt)
    TextView courseDoneTxt;

    @BindView(R.id.course_title_has_review)
    TextView courseTxtHasReview;

    @BindView(R.id.no_review_text)
    TextView noReViewTxt;

    @BindView(R.id.no_review_subText)
    TextView noReviewSubTxt;

    @BindView(R.id.icon_has_review)
    RoundedImageView mIconHasReview;

    @BindView(R.id.icon)
    RoundedImageView icon;

    @BindView(R.id.progess_txt)
    TextView mProgressTxt;

    @BindView(R.id.review_progress)
    TextView mReviewProgressTxt;

    @BindView(R.id.bear_icon)
    ImageView bearIcon;

    @BindView(R.id.progress_container)
    RelativeLayout progressContainer;

    @BindView(R.id.continue_study_container)
    LinearLayout mContainueStudyContainer;

    @BindView(R.id.progress_bar)
    MagicProgressBar progressBar;

    @BindView(R.id.share_to_pengyouquan)
    RelativeLayout pengyouquanContainer;

    @BindView(R.id.share_to_wechat)
    RelativeLayout weixinContainer;

    @BindView(R.id.share_container)
    RelativeLayout mShareContainer;

    /**
     * Read from the argument keys "lv" and "typ"; mLv is sent with the reviews request and the
     * analytics, and mType goes into the game ticket. Both stay null when no arguments were set.
     */
    private String mLv;
    private String mType;
    /**
     * Review position recorded by the first unfinished load; the completion and exit events report
     * mData.cur minus this value, e.g. starting at 2 and leaving at 4 gives Count 2. It stays 0 if
     * no unfinished load happened.
     */
    private int beginCur;
    /**
     * Latest review data from the server, replaced on every successful load; null until the first
     * response arrives.
     */
    private ReviewsTemplate.Data mData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLv = bundle.getString("lv");
            mType = bundle.getString("typ");
        }
        addCourseFinishWatcher();
        mLessonJumpHelper = new LessonJumpHelper(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_review, null);
        unbinder = ButterKnife.bind(this, v);

        // Every new view triggers a fresh load with isComplete false, so this load never logs
        // completion.
        requestServer(false);

        return v;
    }

    /**
     * Fetches review data for the current baby and level; the io scheduler runs the request and
     * the main thread runs showData. isComplete is passed through unchanged and only decides which
     * state showData picks.
     */
    private void requestServer(boolean isComplete) {
        String babyId = UserManager.getInstance().getCurrentBabyId();

        getSubscriptions().add(ApiClient.getInstance().getApiService().getLessonReviews(babyId, mLv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReviewsTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the screen keeps whatever state it already
                        // shows.
                        JlglLog.logWarnWithThrowable(TAG, "error", e);
                    }

                    @Override
                    public void onNext(ReviewsTemplate reviewsTemplate) {
                        handleReviewsTemplate(reviewsTemplate);
                    }

                    public void handleReviewsTemplate(ReviewsTemplate reviewsTemplate) {
                        // Nothing is shown when the response or its data is null, which also
                        // leaves mData at its previous value.
                        if (reviewsTemplate != null && reviewsTemplate.data != null) {
                            ReviewsTemplate.Data data = reviewsTemplate.data;
                            showData(data, isComplete);
                        }
                    }
                }));
    }

    /**
     * Listens on the event bus for EventMessage objects and reloads with isComplete true for codes
     * 4131 and 4133; all other codes are ignored.
     */
    public void addCourseFinishWatcher() {
        getSubscriptions().add(EventBus.getInstance().toObservable(EventMessage.class)
                .subscribe(new Action1<EventMessage>() {
                    @Override
                    public void call(EventMessage courseFinishMessage) {
                        handleEvent(courseFinishMessage);
                    }

                    public void handleEvent(EventMessage msg) {
                        int msgId = msg.code;
                        switch (msgId) {
                            case 4131:
                            case 4133:
                                requestServer(true);
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) {
                        JlglLog.logWarnWithThrowable(TAG, "error", e);
                    }
                }));
    }

    /**
     * Picks the screen state from cur and total. Both 0 means nothing to review. cur equal to
     * total shows the finished view. Otherwise the next item number goes into mProgressTxt: cur 2
     * and total 5 give "3/5"; an event reload then shows progress, while a plain load shows the
     * start view and records beginCur 2.
     */
    private void showData(ReviewsTemplate.Data data, boolean isComplete) {
        mData = data;
        if (data.cur == 0 && data.total == 0) { //no review
            showNoReview();
        } else if (data.cur == data.total) { //完成review
            showProgress(data);
            // Completion is logged only after an event reload, so reopening an already finished
            // review does not log it again.
            if (isComplete) {
                reportReviewComplete();
            }
        } else { //还未完成
            String txt = data.cur + 1 + "/" + data.total;
            mProgressTxt.setText(txt);
            if (isComplete) {
                showProgress(data);
            } else {
                showStart(data);
                // beginCur is set only on a plain load, so reloads after each finished lesson keep
                // the original starting point for the Count values.
                beginCur = data.cur;
            }
        }
    }

    /**
     * Logs "Review Complete" with the number of items done in this session and the level; nothing
     * is logged before the first data arrives.
     */
    private void reportReviewComplete() {
        if (mData != null) {
            Map<String, Object> props = new HashMap<>();
            props.put("Count", mData.cur - beginCur);
            props.put("Type", mLv);
            AmplitudeTracker.getInstance().logEventWithProperties("Review Complete", props);
        }
    }

    /**
     * The other two containers become INVISIBLE rather than GONE, so they keep their layout space.
     */
    private void showNoReview() {
        bearIcon.setImageResource(R.drawable.cite_bear_review_2);
        noReViewTxt.setText(UserManager.getInstance().getBabyNickname() + "真棒！");
        noReviewSubTxt.setText("学习过的课程都掌握的非常棒了!\r\n快去学习新课程吧");

        noReviewContainer.setVisibility(View.VISIBLE);
        startReviewContainer.setVisibility(View.INVISIBLE);
        finishReviewContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the start container and, when the server sent a lesson, its title and a Glide-loaded
     * thumbnail; without a lesson the previous title and image stay.
     */
    private void showStart(ReviewsTemplate.Data data) {
        bearIcon.setImageResource(R.drawable.cite_bear_review_1);
        noReviewContainer.setVisibility(View.INVISIBLE);
        startReviewContainer.setVisibility(View.VISIBLE);
        finishReviewContainer.setVisibility(View.INVISIBLE);

        if (data.lesson != null) {
            courseTitle.setText(data.lesson.ttl);
            Glide.with(this)
                    .load(data.lesson.thmb)
                    .into(icon);
        }
    }

    /**
     * Shows the progress container in one of two looks: when cur equals total, the gold image,
     * share buttons and done text replace the continue-study row; otherwise the current lesson
     * title and thumbnail appear with the continue row and no share buttons.
     */
    private void showProgress(ReviewsTemplate.Data data) {
        noReviewContainer.setVisibility(View.INVISIBLE);
        startReviewContainer.setVisibility(View.INVISIBLE);
        finishReviewContainer.setVisibility(View.VISIBLE);

        if (data.cur == data.total) {
            bearIcon.setImageResource(R.drawable.cite_bear_review_2);
            mIconHasReview.setImageResource(R.drawable.img_goldguauga);
            mContainueStudyContainer.setVisibility(View.GONE);
            mShareContainer.setVisibility(View.VISIBLE);
            courseTxtHasReview.setVisibility(View.GONE);
            courseDoneTxt.setVisibility(View.VISIBLE);
            courseDoneTxt.setText(R.string.review_done_txt);
        } else {
            if (data.lesson != null) {
                courseTxtHasReview.setVisibility(View.VISIBLE);
                courseTxtHasReview.setText(data.lesson.ttl);
                courseDoneTxt.setVisibility(View.GONE);

                Glide.with(this)
                        .load(data.lesson.thmb)
                        .into(mIconHasReview);
            }
            mContainueStudyContainer.setVisibility(View.VISIBLE);
            mShareContainer.setVisibility(View.GONE);
            bearIcon.setImageResource(R.drawable.cite_bear_review_1);
        }
        // Float division gives the bar fraction: cur 3 of total 5 sets 0.6, and the label shows
        // 3/5 after its fixed prefix.
        float percent = (float) data.cur / data.total;
        progressBar.setPercent(percent);
        String txt = data.cur + "/" + data.total;
        mReviewProgressTxt.setText("已完成" + txt + "课");
    }


    @Override
    public void onDestroy() {
        // Removes the delayed back navigation posted by shareComplete so it cannot run after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.back)
    void back() {
        onBakcBtnClick();
    }

    private void onBakcBtnClick() {
        FragmentManager fm = getFragmentManager();
        // Goes back only when the back stack has entries; otherwise the click does nothing.
        // Exceptions are passed to CrashReporter instead of propagating.
        if (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStackImmediate();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Both the start button and the review button launch the game; only the start button is logged
     * as "Review Click".
     */
    @OnClick({R.id.action_start_review, R.id.review})
    void startReview(View v) {
        goToGame();
        if (v.getId() == R.id.action_start_review) {
            AmplitudeTracker.getInstance().logEvent("Review Click");
        }
    }

    /**
     * Builds a Lessons object with a single sub entry copied from the server's review item, plus a
     * ticket at position 0 carrying the review resource id and mType, then opens it through
     * LessonJumpHelper. lesson.review and its resource must be non-null, since they are read
     * without checks; with no data or lesson the click does nothing.
     */
    private void goToGame() {
        if (mData != null && mData.lesson != null) {
            Intent intent = new Intent();
            ReviewsTemplate.Data.Lesson lesson = mData.lesson;
            if (!TextUtils.isEmpty(lesson._id)) {
                intent.putExtra("id", lesson._id);
            }
            Lessons data = new Lessons();

            data._id = lesson._id;
            data.ttl = lesson.ttl;
            List<Lessons.SubsBean> subsBeen = new ArrayList<>();
            Lessons.SubsBean subsBean = new Lessons.SubsBean();
            subsBean._id = lesson.review._id;
            subsBean.desc = lesson.review.desc;
            subsBean.typ = lesson.review.typ;
            Lessons.SubsBean.ResourceBean resourceBean = new Lessons.SubsBean.ResourceBean();
            resourceBean._id = lesson.review.resource._id;
            resourceBean.typ = lesson.review.resource.typ;
            subsBean.resource = resourceBean;
            subsBeen.add(subsBean);
            data.subs = subsBeen;

            McPcSubTaskTicket ticket = new McPcSubTaskTicket.Builder()
                    .setLessons(data)
                    .setPosition(0)
                    .setResId(lesson.review.resource._id)
                    .setType(mType)
                    .build();

            mLessonJumpHelper.jumpCourse(data._id, subsBean, ticket, null);
        }
    }

    /**
     * Both the tomorrow and finish buttons leave the screen through the same back-stack pop as the
     * back button.
     */
    @OnClick({R.id.finish_tomorrow, R.id.finish_review})
    void onReviewTomorrow() {
        back();
    }

    @OnClick(R.id.share_to_pengyouquan)
    void onPengYouQuanClick() {
        // Stops with a message when WeChat is not installed, before any share starts.
        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
            com.alvetro.niuwa.services.SystemMsgService.showMessageResId(R.string.share_error_for_wechat_not_install);
            return;
        }
        doShare(pengyouquanContainer);
    }

    @OnClick(R.id.share_to_wechat)
    void onWeiXinClick() {
        if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
            com.alvetro.niuwa.services.SystemMsgService.showMessageResId(R.string.share_error_for_wechat_not_install);
            return;
        }
        doShare(weixinContainer);
    }

    /**
     * Builds the check-in share link from the user id and current baby id, shares through the
     * clicked view's id, then registers this fragment to receive the share result callbacks.
     */
    private void doShare(View v) {
        UserManager userManager = UserManager.getInstance();

        String url = String.format(ShareUrls.BASE_URL + "/checkin-share.html?user_id=%s&baby_id=%s", userManager.getUserId(), userManager.getCurrentBabyId());
        String title = "我和宝贝" + userManager.getBabyNickname() + "在「启明星」复习了课程！";
        String desc = "赶快和宝贝一起来学吧！";
        String iconUrl = "";
        String sourceStr = "pid";
        int id = -1;
        String catId = "cat";
        String age = "age";
        ShareFacade.share(v.getId(), title, desc, iconUrl, sourceStr, id, catId, age, getActivity(), "", url, "Review");
        ShareFacade.setShareSuccessListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        reportReviewExit();
    }

    private void reportReviewExit() {
        // Exit is logged only for an unfinished review, with the number of items done since
        // beginCur.
        if (mData != null && mData.cur != mData.total) {
            Map<String, Object> props = new HashMap<>();
            props.put("Count", mData.cur - beginCur);
            AmplitudeTracker.getInstance().logEventWithProperties("Review Exit", props);
        }
    }

    @Override
    public void shareComplete() {
        JlglLog.logInfo(TAG, "shareComplete");
        EventBus.getInstance().post(new LoginEvent(4137));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBakcBtnClick();
            }
        }, 300);
    }

    @Override
    public void shareError() {
        JlglLog.logInfo(TAG, "shareError");
    }

    @Override
    public void shareCancel() {
        JlglLog.logInfo(TAG, "shareCancel");
    }

    /**
     * Created with the fragment on the constructing thread's looper; used only for the delayed
     * back navigation and cleared in onDestroy.
     */
    Handler handler = new Handler();
}
