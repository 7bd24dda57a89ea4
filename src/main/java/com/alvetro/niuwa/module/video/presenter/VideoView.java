/*
 * Declares what a video screen must offer its presenter: playback lifecycle callbacks, loading and
 * progress indicators, favourite, loop and title updates, dialogs and navigation, casting to an
 * external render device, and the results of progress and sub-course reports. It extends
 * SearchView, so an implementer also carries that contract. It exposes the host Activity, a
 * FragmentManager and a CompositeSubscription so the caller can reach Android and RxJava resources
 * owned by the screen.
 */
package com.alvetro.niuwa.module.video.presenter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.module.search.SearchView;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public interface VideoView extends SearchView {
    public String[] getCourseIds();

    public boolean isFromPratise();

    public void onClickFavThisVideo();

    public void onClickUnFavThisVideo(String vId);

    public void updateFavIcon(boolean hasFav);

    public void updateChannelName(String channelName);

    public void showPop(SingleVideoData singleVideoData);

    public void showAddBabyPage();

    public void showSingleLoopDialog();

    public void showLoginPage();

    public void dismissLoadingView();

    public void showLoadingView();

    public void showLoadingProgress();

    public void hideLoadingProgress();

    /**
     * 显示投放设备选择框
     */
    public void showRenderChooser();

    public void onUpdateRenderIcon(boolean control, boolean btnImg);

    public void showErrorAlertDialog();

    /**
     * Returns a boolean, as onPlayError does, so the caller can branch on the screen's answer
     * instead of only notifying it.
     */
    public boolean onPlayComplete();

    public void setControllerEnable(boolean enable);

    public void gotoChannelSelect();

    public boolean isNotLesson();

    public void show3GNetStateDialog();

    public void doShareAction(String fromModule, String title,
                              String content, String pageUrl);

    public Activity getContext();

    public void onSearchAction();

    public void onPrepareAdjustVideoSize(int videoWidth, int videoHeight);

    /**
     * 更新 title 和 artist
     *
     * @param title 顶部的标题
     * @param curDesc 当前视频的描述
     */
    public void updateTitleAndArtist(String title, String curDesc);
    /**
     * Set the title or the artist alone, where updateTitleAndArtist sets both in one call.
     */
    public void updateTitle(String title);
    public void updateArtist(String artist);

    public void onRenderPlaySeek();

    public void showToast(String text);

    /**
     * Subscriptions added to this CompositeSubscription are unsubscribed together when it is
     * unsubscribed, so work the caller registers here is tied to the screen's own subscription
     * set.
     */
    public CompositeSubscription getSubscriptions();

    void pausePlayOnChannelShow();

    void updateFavImg(String imgUrl);

    public void showSurfaceCover(boolean isShow);

    FragmentManager getThisFragmentManager();

    void updateVideoChannelData( ArrayList<VideoChannelTemplate.DataPart> mDatas);

    void onPlayPrepared(long length);

    void onPlayPause();

    void onPlayResume();

    void onShowVideoLimitDialog();

    boolean onPlayError();

    void onProgressUpdate(int progress, int duration);

    void onPlayResumeOnUi();

    void onPlayPauseOnUi();

    void onStartTimer();

    void onStopTimer();

    void onAlreadySwitchToFirst();

    void updateLoopBtn(boolean loopOn);

    void onNetworkUnavailable();

    void onSendProgressSuccess(LessonProgressTemplate data);

    void onSendProgressFail();

    void onSubCourseReportSucceed(final UnitDataTemplate subCourse, final String timestamp);

    void onSubCourseReportFailed();

    void onRenderPlayConntected();

    void onRenderPlayDisConntected();

    void onRenderPlayStart();

    void onRenderPlayStop();
}
