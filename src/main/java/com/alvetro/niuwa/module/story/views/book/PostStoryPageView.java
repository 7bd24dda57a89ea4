/*
 * Builds the end-of-book page: it fills in the story's title and cover, shows or hides the
 * post-story buttons, starts a breathing animation on the finish button, and routes taps to
 * read-again, reader, info and finish actions. Tapping the finish icon reports story progress. For
 * a story opened from practice, it then posts unit progress to the server and, on success, shows a
 * course-finish animation before leaving; otherwise it exits with sharing. Network work is tracked
 * in a CompositeSubscription and delayed UI work in a Handler. Both are cleared when the view
 * leaves the window, which also re-enables the finish icon.
 */
package com.alvetro.niuwa.module.story.views.book;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.ProgressReporter;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;
import com.alvetro.niuwa.module.story.StoryActivity;
import com.alvetro.niuwa.module.story.StoryBaseActivity;
import com.alvetro.niuwa.module.story.data.Analytics;
import com.alvetro.niuwa.module.story.data.ArtworkManager;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.StoryAudioManager;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.PostStoryPage;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;
import com.alvetro.niuwa.module.story.fragments.PagingFragment;
import com.alvetro.niuwa.module.story.helpers.GetReaderHelper;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PostStoryPageView extends BasePageView implements View.OnClickListener, StoryAudioManager.StoryAudioPlaybackListener {

    private final static String TAG = PostStoryPage.class.getSimpleName();
    private final StoryBaseActivity mActivity;
    private final PostStoryPage mPostStoryPage;
    private final ReadingExperienceManager mReadingExperienceManager;
    private final View mYouMayAlsoEnjoyReading;
    @Nullable
    private final GridView mRecommendedBooksGrid;
    /**
     * Holds the progress request's subscription; it is obtained through getSubscriptions and
     * unsubscribed on completion, on error and on window detach.
     */
    private CompositeSubscription mSubscription;
    /**
     * Handler bound to the looper of the thread that constructs the view; it is used only for the
     * delayed finish dialog, so onDetachedFromWindow can drop it.
     */
    private Handler mHandler = new Handler();
    private ImageView mFinishBtnBg;

    public PostStoryPageView(@NotNull StoryBaseActivity ctx,
                             ArtworkManager artworkManager,
                             PostStoryPage postStoryPage,
                             ReadingExperienceManager readingManagaer,
                             PagingFragment.PageLayoutKind kind) {
        // The kind is passed through unchanged; all three layout getters return the same
        // post-story layout.
        super(ctx, kind);
        mActivity = ctx;
        mPostStoryPage = postStoryPage;
        mReadingExperienceManager = readingManagaer;

        // Feedback button
        View btnFeedback = findViewById(R.id.button_feedback);
        if (btnFeedback != null) {
            btnFeedback.setOnClickListener(this);
            // Always show feedback button
            btnFeedback.setVisibility(View.VISIBLE);
        }

        // Hide the "Get Reader" button.
        View btnGetReader = findViewById(R.id.button_get_reader);
        if (btnGetReader != null) {
            btnGetReader.setOnClickListener(this);
            btnGetReader.setVisibility(View.GONE);
        }

        // Hide the info button.
        View btnInfo = findViewById(R.id.button_info);
        if (btnInfo != null) {
            btnInfo.setOnClickListener(this);
            btnInfo.setVisibility(View.GONE);
        }

        // Show the post-story buttons.
        View buttonsLayout = findViewById(R.id.post_story_page_buttons);
        if (buttonsLayout != null) {
            buttonsLayout.setVisibility(View.VISIBLE);
        }

        View readAgainButton = findViewById(R.id.read_again);
        if (readAgainButton != null) {
            readAgainButton.setOnClickListener(this);
        }

        // 推荐列表
        mRecommendedBooksGrid = findViewById(R.id.recommended_books_grid);
        mYouMayAlsoEnjoyReading = findViewById(R.id.text_you_may_also_enjoy_reading);
        if (mYouMayAlsoEnjoyReading != null) {
            // INVISIBLE keeps the heading's space in the layout, unlike GONE.
            mYouMayAlsoEnjoyReading.setVisibility(View.INVISIBLE);
        }

        View imgClose = findViewById(R.id.story_finish_icon);
        if (imgClose != null) {
            imgClose.setOnClickListener(this);
        }

        // fill data needed in post story.
        TextView title= findViewById(R.id.book_title);
        if (title != null) {
            title.setText(mPostStoryPage.getStory().getTitle());
        }
        final ImageView storyThumb = findViewById(R.id.story_thumb);
        if (storyThumb != null) {
            // Cover artwork loads asynchronously; on failure the thumbnail stays as inflated and
            // the error is logged.
            artworkManager.get(mPostStoryPage.getStory().getCoverArtwork(), new LiveDataListener<LoadAssetOperation, DeferredAsset>() {
                @Override
                public void onLiveDataFailed(LoadAssetOperation operation, Exception ex) {
                    onAssetFailed(operation, ex);
                }

                @Override
                public void onLiveDataReady(LoadAssetOperation operation, DeferredAsset result) {
                    onAssetReady(operation, result);
                }

                public void onAssetReady(LoadAssetOperation operation, DeferredAsset result) {
                    storyThumb.setImageDrawable(new BitmapDrawable(ctx.getResources(), result.get()));
                }

                public void onAssetFailed(LoadAssetOperation operation, Exception ex) {
                    JlglLog.logErrorWithThrowable(TAG, "Artwork failed to load", ex);
                }
            });
        }

        mFinishBtnBg = (ImageView) findViewById(R.id.finish_btn_bg);
        AnimationHelper.breatheScale(mFinishBtnBg);
    }

    /**
     * Opens a recommended story, tagging the selection with the end-of-book recommended location
     * and passing null as the last argument.
     */
    public void openStory(StoryInfo book) {
        mActivity.openStory(book, Analytics.StorySelectLocation.EOB_RECOMMENDED, null);
    }

    @Override
    public void onClick(View v) {
        // Each id check is independent, so a view matching none of them is ignored.
        if (v.getId() == R.id.read_again) {
            mReadingExperienceManager.onStartOverTouched();
        }

        if (v.getId() == R.id.button_get_reader) {
            GetReaderHelper.getOrOpenReader(mActivity);
        }

        if (v.getId() == R.id.button_info) {
            Intent infoIntent = new Intent()
                .setComponent(new ComponentName(mActivity.getPackageName(), "com.intuary.farfaria.onebook.OneBookPromoActivity"));
            infoIntent.putExtra("fullscreen", true);
            mActivity.startActivity(infoIntent);
        }

        //点击close 上报完成绘本事件跳转到打卡分享页
        if (v.getId() == R.id.story_finish_icon) {
            // Clickability is turned off first so repeated taps cannot send duplicate reports or
            // requests. The success, error and non-practice paths below turn it back on, as does
            // onDetachedFromWindow.
            v.setClickable(false);
            reportServer(v);

            String bid = UserManager.getInstance().getCurrentBabyId();
            String courseid = mActivity.getCourseid();
            String subtaskid = mActivity.getSubtaskid();
            // 子任务打开需要额外请求
            if (mActivity.isFromPractice()) {
                // The request is subscribed on the IO scheduler and observed on the main thread,
                // so the callbacks below may touch views; the raw Subscriber casts each item to
                // UnitDataTemplate.
                getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .postUnitProgress(generateRequestBody(bid, courseid, subtaskid, null))
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            onUnitLoaded((UnitDataTemplate) o);
                        }

                        @Override
                        public void onCompleted() {
                            RxUtils.unsubscribeQuietly(mSubscription);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request posts the event from cancelSubCourse, re-enables
                            // the icon and navigates back.
                            cancelSubCourse();
                            v.setClickable(true);
                            if (mActivity != null) {
                                mActivity.onBackPressed();
                            }
                            RxUtils.unsubscribeQuietly(mSubscription);
                        }

                        public void onUnitLoaded(final UnitDataTemplate data) {
                            v.setClickable(true);
                            ((StoryActivity) mActivity).courseFinish();
                            // After courseFinish, the finish dialog is shown 400 ms later.
                            // Dismissing it goes back and posts a CourseEvent carrying the loaded
                            // unit data and the subtask id.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.removeCallbacks(this);

                                    final CourseFinishAnimDlg fragAnim = CourseFinishAnimDlg.findOrCreateFragment(mActivity.getSupportFragmentManager());
                                    fragAnim.show(mActivity.getSupportFragmentManager());
                                    fragAnim.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            mActivity.onBackPressed();
                                            EventBus.getInstance().post(new CourseEvent(4114, data, subtaskid));
                                        }
                                    });
                                }
                            }, 400);
                        }
                    }));
            }
            else {
                // Outside practice no request is made: the icon is re-enabled and the activity
                // exits with sharing.
                v.setClickable(true);
                ((StoryActivity)mActivity).exitWithShare();
            }
        }
    }

    private void cancelSubCourse() {
        // 不管eob页面退出结果如何 都需要cancel
        EventBus.getInstance().post(new CourseEvent(4116));
    }

    /**
     * Fills a CourseProgressTemplate with the ids and speak list, serialises it with JsonUtil,
     * logs the JSON and wraps it as a JSON request body; the finish tap passes null for the speak
     * list.
     */
    private RequestBody generateRequestBody(String bid, String courseid, String subtaskid,
                                   ArrayList<CourseProgressTemplate.SpeakModel> speakurl) {
        CourseProgressTemplate template = new CourseProgressTemplate();
        template.bid = bid;
        template.courseid = courseid;
        template.subtaskid = subtaskid;
        template.speakurl = speakurl;
        String json = JsonUtil.toJson(template);
        JlglLog.logInfo(TAG, "json = %s", json);
        return RequestBodies.createJsonBody(json);
    }


    private CompositeSubscription getSubscriptions() {
        // The result is stored back in mSubscription, so the request and the later unsubscribe
        // calls refer to the same composite.
        mSubscription = RxUtils.getOrCreateCompositeSubscription(mSubscription);
        return mSubscription;
    }

    /**
     * Reports the finished story to the server.
     */
    private void reportServer(View v) {
        // Reports a count of 1 under "stories" for the activity's resource id.
        ProgressReporter.getInstance().reportProgress(mActivity.getResourceId(), "stories", 1L);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        JlglLog.logInfo(TAG, "PostStoryPageView onAttach.");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        JlglLog.logInfo(TAG, "PostStoryPageView onDetach.");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window unsubscribes any pending request so its callbacks do not touch the
        // detached view, and removeCallbacksAndMessages(null) drops the delayed finish dialog. The
        // finish icon is made clickable again in case a request was still in flight.
        RxUtils.unsubscribeQuietly(mSubscription);
        mHandler.removeCallbacksAndMessages(null);
        View imgClose = findViewById(R.id.story_finish_icon);
        if (imgClose != null) {
            imgClose.setClickable(true);
        }
    }

    @Override
    public void onStoryAudioPlaybackStarted(PlayablePage page) {
    }

    @Override
    public void onStoryAudioPlaybackComplete(PlayablePage page) {

    }

    @Override
    public void onStoryAudioPlaybackCancelled(PlayablePage page) {

    }

    @Override
    public boolean shouldPillarbox() {
        // Returns false so this page is not pillarboxed.
        return false;
    }

    @Override
    protected int getLeftLayout() {
        // The same layout serves every slot, so left, right and portrait pages look alike.
        return R.layout.pageview_post_story_page;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.pageview_post_story_page;
    }

    @Override
    protected int getRightLayout() {
        return R.layout.pageview_post_story_page;
    }
}
