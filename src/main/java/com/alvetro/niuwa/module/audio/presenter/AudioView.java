/*
 * Declares the view side of an audio player screen, extending SearchView with the calls a
 * presenter makes to update playback progress, lyrics, cover art, title, favourite and download
 * icons, channel data, dialogs and loading state. Only signatures are given, so any implementing
 * screen must supply every method. Presenters reach Android facilities such as the FragmentManager
 * and the Rx subscription container only through these calls.
 */
package com.alvetro.niuwa.module.audio.presenter;

import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.common.widget.lyric.LyricLine;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.search.SearchView;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public interface AudioView extends SearchView {

    void pausePlayOnChannelShow();

    void onResetLyricView();

    void updateCdCover(String coverUrl, String cdCoverFocusUrl);

    void updateTitle(String songName);

    void updateTitleAndArtist(String songName, String artist);

    void updateLoopBtn(boolean loop);

    void updateAudioChannelData(ArrayList<AudioChannelTemplate.DataPart> datas);

    void switchOnPlayListEmpty();

    void updateFavIcon(boolean isFav);

    void updateDownloadIcon(int downloadStatus);

    boolean isFromPractise();

    boolean isFromRoadMap();

    void gotoChannelSelect(String channelName);

    void updateChannelName(String channelName);

    void launchOfflineMode();

    void showDownloadDeleteDialog(String downloadkey);

    void showOfflineListEmtpyWarning();

    void onClickUnFavThisSong(String id);

    void onClickFavThisSong();

    void onProgressUpdate(long currentPostion, long total);

    void onPlayPrepared(long finalTotalDuration);

    boolean onPlayComplete();

    void onPlayResume();

    void onPlayPause();

    void onNetworkUnavailable();

    boolean onPlayError();

    void show3GNetStateDialog();

    /**
     * Gives the presenter a CompositeSubscription to add its Rx subscriptions to, so the screen
     * that owns it decides when they are unsubscribed together.
     */
    CompositeSubscription getSubscriptions();

    void onSubCourseReportFailed();

    void onSubCourseReportSucceed(UnitDataTemplate unitData, String reportId);

    void onLyricLoadFailed();

    void onLyricTxtLoadComplete(List<LyricLine> dataList);

    void onLyricLoadComplete(List<LyricLine> dataList);

    void onAlreadySwitchToFirst();

    void updateLyricView(int currentPosition);

    void updateBackGround(String url);

    void showLoginPage();

    void showAddBabyPage();

    void enableButtons(boolean enabled);

    void updateMoreLyricBtn(int moreLyricVisibility);

    void showChangeToOfflineDialog();

    void onSearchAction(String url);

    void doShareAction(String sourceTitle, String sourceContent, String shareCoverUrl, String sourceWxTitle);

    /**
     * Lets callers working through this interface reach a FragmentManager without holding the
     * Activity or Fragment behind it.
     */
    FragmentManager getThisFragmentManager();

    void showLoadingProgress();

    void dismissLoadingProgress();

    void showPopFragment(SingleAudioData itemData);

}
