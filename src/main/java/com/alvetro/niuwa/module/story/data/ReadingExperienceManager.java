/*
 * Runs one story reading session. It builds an ordered book of the cover, the story pages and a
 * closing PostStoryPage, and tracks which book index is shown and how far into the story pages the
 * reader has reached. It starts and stops page audio through the application-wide
 * StoryAudioManager, and it reacts to StoryPreloader callbacks by hiding the loading overlay and
 * playing audio that was waiting to load. Page navigation happens through a Pager attached later
 * with setPager: the pager reports turns through readerWillShowPage, and in AUTO_PLAY the manager
 * asks the pager to advance when a page's audio completes. The constructor restores what
 * onSaveInstanceState wrote, and onExit detaches the manager from the audio manager.
 */
package com.alvetro.niuwa.module.story.data;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.module.story.StoryBaseActivity;
import com.alvetro.niuwa.module.story.data.internal.Page;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.PostStoryPage;
import com.alvetro.niuwa.module.story.data.json.Cover;
import com.alvetro.niuwa.module.story.data.json.StoryPage;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.data.telemetry.ReadEvent;
import com.alvetro.niuwa.module.story.helpers.FlavorHelper;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadingExperienceManager
        implements StoryAudioManager.StoryAudioPlaybackListener, StoryPreloader.StoryPreloaderListener {
  public static boolean PSP_PROMO_ENABLED = true;

  private static final String TAG = "REM";
  /**
   * onSaveInstanceState writes this as true, so the constructor can tell a bundle holding this
   * manager's state from a fresh or unrelated one.
   */
  private static final String STATE_IS_PRESENT = "rem_state_is_present";
  private static final String STATE_READING_MODE = "reading_mode";
  private static final String STATE_READING_MODE_CHOSEN = "reading_mode_chosen";

  /**
   * Delay before playing a page's audio after a page turn.
   */
  private static final int PAGE_TURN_AUDIO_DELAY_MILLIS = 500;

  /**
   * Number of images to load before hiding the loading screen.
   */
  private static final int PRELOAD_ARTWORK_COUNT = 4;
  private static final String STATE_PAUSED = "paused";
  private static final String STATE_PSP_PROMO_SHOWN = "psp_promo_shown";
  private static final String STATE_POSITION = "position";
  private static final String STATE_PROGRESS = "progress";
  private static final String STATE_CURRENT_PAGE_NUMBER = "current_page_number";

  private final StoryBaseActivity mActivity ;
  private final MyApplication mApplication;
  /**
   * Index 0 is the cover, 1..n are the story pages and the last entry is the PostStoryPage;
   * mCurrentPageNumber indexes this list.
   */
  private final ArrayList<Page> mBook = new ArrayList<>();
  private final StoryResponse mStory;
  private final StoryAudioManager mStoryAudioManager;
  private final StoryPreloader mStoryPreloader;

  private View mToolbar;
  private View mTopBarOverLay;
  private RelativeLayout mLoadingOverlay;
  private TextView mLoadingText;
  private int mToolbarHeight;
  private boolean mToolbarVisible = true;
  /**
   * True until the first qualifying artwork callback, so the overlay and toolbar are hidden on
   * that callback only.
   */
  private boolean mPreloadingArtwork = true;
  /**
   * The page whose audio was not ready when playback was requested; onPreloadAudio matches it by
   * identity and resumes playback.
   */
  private PlayablePage mWaitingToPlayAudioForPage;
  private ImageView mReadingModeIv;

  private ReadingMode mReadingMode = ReadingMode.AUTO_PLAY;
  private ReadingModeButtonListener mReadingModeButtonListener = new ReadingModeButtonListener();
  private boolean mReadingModeChosen = false;
  /**
   * Set by the audio control; while true, page turns stop audio but do not start it again.
   */
  private boolean mPaused = false;
  private boolean mPSPPromoShown = false;
  /**
   * 1-based index of the last shown story page among the story pages only, so the cover and
   * post-story page leave it unchanged.
   */
  private int mPosition = 0;
  /**
   * Furthest mPosition reached; because it only grows, the midpoint and finish events fire at most
   * once, including across a state restore.
   */
  private int mProgress = 0;
  private int mCurrentPageNumber = 0;
  private @Nullable ImageButton mAdditionalFavoriteButton;
  /**
   * Attached after construction, so every use is null-checked.
   */
  private @Nullable Pager mPager;

  public ReadingExperienceManager(
          @NotNull StoryBaseActivity activity,
          @NotNull StoryResponse story,
          View mRootView,
          Bundle savedInstanceState) {
    mActivity = activity;
    mApplication = activity.getMyApplication();
    mStory = story;
    mStoryAudioManager = mApplication.getStoryAudioManager();
    mStoryAudioManager.addListener(this);
   // The audio manager is shared by the application and onExit sets this flag to true, so each new
   // session clears it before playing.
   mStoryAudioManager.setPlayCancel(false);

    mApplication.getOfflineManager().touchStory(story.data);

    final boolean isPresent = savedInstanceState != null && savedInstanceState.getBoolean(STATE_IS_PRESENT, false);
    if (isPresent) {
      mPaused = savedInstanceState.getBoolean(STATE_PAUSED, mPaused);
      mPSPPromoShown = savedInstanceState.getBoolean(STATE_PSP_PROMO_SHOWN, mPSPPromoShown);
      mPosition = savedInstanceState.getInt(STATE_POSITION, mPosition);
      mProgress = savedInstanceState.getInt(STATE_PROGRESS, mProgress);
      // The mode is saved as an ordinal, so the order of the ReadingMode constants must not change
      // between save and restore.
      mReadingMode = ReadingMode.values()[savedInstanceState.getInt(STATE_READING_MODE, mReadingMode.ordinal())];
      mReadingModeChosen = savedInstanceState.getBoolean(STATE_READING_MODE_CHOSEN, mReadingModeChosen);
      mCurrentPageNumber = savedInstanceState.getInt(STATE_CURRENT_PAGE_NUMBER, mCurrentPageNumber);
    } else {
      // These events are sent only on a fresh open, so a state restore does not count as a new
      // read; the position here is still 0.
      sendReadEvent(ReadEvent.Type.OPEN);
      Analytics.INSTANCE.trackReadStart(mStory.data);
      // 放入最近阅读
      RecentManager recentManager = new RecentManager(mApplication);
      recentManager.pushStory(mStory.data);
    }

    // This must run before any call to getCurrentPage, which reads mBook at mCurrentPageNumber.
    buildBook(activity);
    // The same top_bar view serves as the toolbar that slides and as the reading-mode overlay on
    // the next line.
    connectToToolbar(mRootView.findViewById(R.id.top_bar), activity.getResources().getDimension(R.dimen.top_bar_height));
    connectToReadingModeOverlay(mRootView.findViewById(R.id.top_bar));
    connectToLoadingOverlay((RelativeLayout) mRootView.findViewById(R.id.loading_overlay));
    connectToPageButtons(mRootView);

    // The preloader reports back through onPreloadArtwork and onPreloadAudio, and autoPlayStart
    // below needs it to exist.
    mStoryPreloader = new StoryPreloader(mApplication, mStory, this);
    mStoryPreloader.preloadArtwork();
    // Cover audio is requested on its own, so onPreloadAudio can start playback while the reader
    // is still on book index 0.
    mStoryPreloader.preloadAudio(mStory.data.getCover());

    // If the current page's audio is not ready yet, this parks the page and shows the loading
    // text; in every other case it does nothing, and playback begins from onPreloadAudio.
    autoPlayStart();
  }

  public String getStoryId() {
    if (mStory != null) {
      return mStory.data.get_id();
    }
    return null;
  }

  public String getStoryTitle() {
      if (mStory != null) {
          return mStory.data.getTitle();
      }
      return null;
  }

  public int getCurrentPageNumber() {
    return mCurrentPageNumber;
  }

  @SuppressWarnings("unused")
  public void setAdditionalFavoriteButton(ImageButton additionalFavoriteButton) {
    mAdditionalFavoriteButton = additionalFavoriteButton;
  }

  public ReadingMode getReadingMode() {
    return mReadingMode;
  }

  public void setReadingMode(ReadingMode readingMode) {
    mReadingMode = readingMode;
  }

  /**
   * For a story with 8 pages the book holds 10 entries: the cover, the 8 pages and the post-story
   * page.
   */
  private void buildBook(final StoryBaseActivity activity) {
    StoryPage[] storyPages = mStory.data.getStoryPages();
    mBook.add(mStory.data.getCover());
    Collections.addAll(mBook, mStory.data.getStoryPages());
    mBook.add(new PostStoryPage(mStory.data));
  }

  private void connectToToolbar(View t, float tleft) {
    mToolbar = t;
    // The height in pixels, truncated to an int, is the upward offset that puts the toolbar fully
    // out of view.
    mToolbarHeight = (int) tleft;
  }

  public void onShareTouched() {
    Analytics.INSTANCE.trackShareStarted(Analytics.ShareType.BOOK, mStory.data, getPositionPercentage());
  }

  @SuppressWarnings("deprecation")
  private void updateFavoriteButtons(boolean isFavorite) {
    if (mAdditionalFavoriteButton != null) {
      mAdditionalFavoriteButton.setActivated(isFavorite);
    }
  }

  private void connectToReadingModeOverlay(View v) {
    mTopBarOverLay = v;
    mReadingModeIv = (ImageView) v.findViewById(R.id.page_flip_switcher);
    mReadingModeIv.setOnClickListener(mReadingModeButtonListener);
  }

  private void connectToLoadingOverlay(RelativeLayout overlay) {
    mLoadingOverlay = overlay;
    mLoadingText = (TextView) overlay.findViewById(R.id.loading_text);
  }

  public void autoPlayStart(){
    Page page = getCurrentPage();
    if (page instanceof PlayablePage) {
      PlayablePage playablePage = (PlayablePage) page;
      if (playablePage.hasAudio() && !mStoryPreloader.isPageAudioReady(playablePage)) {
        mWaitingToPlayAudioForPage = (PlayablePage) page;
        showProgress(MyApplication.getInstance().getString(R.string.loading_story));
        return ;
      }
    }
  }

  /**
   * Requests all audio and then plays the current page if its clip is ready. Otherwise it records
   * the page in mWaitingToPlayAudioForPage and shows the loading overlay, and onPreloadAudio later
   * plays the page with no delay.
   */
  private void startPlayback(final int millis, boolean askedByUser) {
    final Page currentPage = getCurrentPage();

    if (askedByUser || getReadingMode() == ReadingMode.READ_TO_ME
            || getReadingMode() == ReadingMode.AUTO_PLAY) {
      mStoryPreloader.preloadAllAudio();
      if (currentPage instanceof PlayablePage) {
        PlayablePage playablePage = (PlayablePage) currentPage;
        if (playablePage.hasAudio()) {
          if (mStoryPreloader.isPageAudioReady(playablePage)) {
            mStoryAudioManager.play(playablePage, millis);
          } else {
            mWaitingToPlayAudioForPage = (PlayablePage) currentPage;
            showProgress(MyApplication.getInstance().getString(R.string.loading_story));
          }
        }
      }
    }
  }

  /**
   * Stopping audio also ends the keep-screen-on state that onStoryAudioPlaybackStarted began.
   */
  public void stopPlayback() {
    mStoryAudioManager.stop();
    if (mPager != null) {
      // The pager may not be attached yet.
      mPager.stopKeepingScreenOn();
    }
  }

  @Override
  public void onStoryAudioPlaybackStarted(PlayablePage page) {
    if (mPager != null) {
      mPager.keepScreenOn();
    }
  }

  @Override
  public void onStoryAudioPlaybackCancelled(PlayablePage page) {

  }

  public void goToNextPage() {
    if (mPager != null) {
      mPager.stopKeepingScreenOn();
      if (getReadingMode() == ReadingMode.AUTO_PLAY) {
        mPager.goToNextPage();
      }
    }
  }

  /**
   * In AUTO_PLAY this advances the pager. If the pager reports the turn through
   * readerWillShowPage, the next page's audio starts after the turn delay, which chains playback
   * through the book.
   */
  @Override
  public void onStoryAudioPlaybackComplete(PlayablePage page) {
    if (mPager != null) {
      mPager.stopKeepingScreenOn();
      if (getReadingMode() == ReadingMode.AUTO_PLAY) {
        mPager.goToNextPage();
      }
    }
  }

  public void readerWillShowPage(int page) {
    readerWillShowPage(getPage(page));
  }

  /**
   * old_page must be read before updateProgress moves mCurrentPageNumber, so that startPlayback
   * then sees the new page. A repeated report of the same page does not restart audio. A page that
   * is not in the book makes updateProgress throw.
   */
  public void readerWillShowPage(final Page new_page) {
    final Page old_page = getCurrentPage();

    updateProgress(new_page);

    if (new_page != old_page) {
      stopPlayback();
      if(!mPaused) {
        startPlayback(PAGE_TURN_AUDIO_DELAY_MILLIS, false);
      }
    }

    updateReadingModeOverlayVisibility();
    updatePreviousNextButtonVisibility();

    if (new_page instanceof PostStoryPage) {
      if (FlavorHelper.isRatingsRequestsAllowed()) {
      }
    }

    hideToolbar();
  }

  private void updateReadingModeOverlayVisibility() {
    Page currentPage = getCurrentPage();
    if (currentPage instanceof Cover) {
      // 不做其他动作
    }
  }

  private void updatePreviousNextButtonVisibility() {
  }

  private void connectToPageButtons(View parent) {
  }

  /**
   * Stops audio, shows the reading-mode overlay, returns the pager to the cover and logs a replay
   * event with the story's id and title.
   */
  public void onStartOverTouched() {
    stopPlayback();
    mReadingModeChosen = true;
    mTopBarOverLay.setVisibility(View.VISIBLE);
    if (mPager != null) {
      mPager.goToStart();
    }
    reportReadAgainAmplitude();
  }

  private void reportReadAgainAmplitude() {
    final Map<String, Object> eventProperties = new HashMap<>();
    eventProperties.put("ID", mStory.data.get_id());
    eventProperties.put("Title", mStory.data.getTitle());
    AmplitudeTracker.getInstance().logEventWithProperties("Replay Click", eventProperties);
  }

  @SuppressWarnings("unused")
  public void onFavoriteTouched() {
    // Toggles offline availability. When free space is short, nothing happens and the button keeps
    // its state.
    final OfflineManager offlineManager = mApplication.getOfflineManager();
    if (offlineManager.isAvailableOffline(mStory.data)) {
      offlineManager.makeUnavailableOffline(mStory.data, mApplication);
      updateFavoriteButtons(false);
    } else {
      if (offlineManager.isEnoughFreeSpace(mApplication)) {
        offlineManager.makeAvailableOffline(mStory, mApplication, new Runnable() {
          @Override
          public void run() {
            onOfflineError();
          }
        });
        // The button is set before the download finishes; a failure resets it through
        // onOfflineError.
        updateFavoriteButtons(true);
      }
    }
  }

  /**
   * Does nothing for a finishing activity. "Try again" retries with the same error callback, so a
   * repeated failure shows the dialog again.
   */
  private void onOfflineError() {
    if (mActivity.isFinishing()) {
      return;
    }
    updateFavoriteButtons(false);
    new AlertDialog.Builder(mActivity)
            .setTitle("Error saving saving")
            .setMessage("There was a problem downloading " + mStory.data.getTitle()
                    + " for offline reading. Please check your internet connection!")
            .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                updateFavoriteButtons(true);
                mApplication.getOfflineManager().makeAvailableOffline(mStory, mActivity, new Runnable() {
                  @Override
                  public void run() {
                    onOfflineError();
                  }
                });
              }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                updateFavoriteButtons(false);
              }
            })
            .show();
  }

  public void updateAudioControl() {
  }

  @SuppressWarnings("unused")
  public void onAudioControlTouched(boolean askedByUser) {
      if (mStoryAudioManager.isPlaying()) {
      mPaused = true;
      stopPlayback();
      updateAudioControl();
    } else {
      mPaused = false;
      Page page = getCurrentPage();
      if (page instanceof PostStoryPage) {
        setReadingMode(ReadingMode.READ_TO_ME);
        mReadingModeChosen = true;
        if (mPager != null) {
          mPager.goToStart();
        }
      } else {
        startPlayback(0, true);
      }
    }
  }

  public void onScreenCenterTapped() {
    toggleToolbar();
  }

  /**
   * These keys mirror the restore in the constructor; STATE_IS_PRESENT marks the bundle as holding
   * this state.
   */
  public void onSaveInstanceState(Bundle outState) {
    outState.putInt(STATE_READING_MODE, mReadingMode.ordinal());
    outState.putBoolean(STATE_READING_MODE_CHOSEN, mReadingModeChosen);
    outState.putBoolean(STATE_PAUSED, mPaused);
    outState.putBoolean(STATE_PSP_PROMO_SHOWN, mPSPPromoShown);
    outState.putInt(STATE_POSITION, mPosition);
    outState.putInt(STATE_PROGRESS, mProgress);
    outState.putInt(STATE_CURRENT_PAGE_NUMBER, mCurrentPageNumber);
    outState.putBoolean(STATE_IS_PRESENT, true);
  }

  /**
   * Sends the exit event with the reached percentage, then removes the listener and sets
   * play-cancel so the shared audio manager stops serving this session.
   */
  public void onExit() {
    sendReadEvent(ReadEvent.Type.EXIT_STORY);
    Analytics.INSTANCE.trackReadStoryExit(mStory.data, getPositionPercentage());
    mStoryAudioManager.removeListener(this);
    mStoryAudioManager.setPlayCancel(true);
    mStoryAudioManager.stop();
    if (mPager != null) {
      mPager.stopKeepingScreenOn();
    }
  }

  /**
   * The toolbar and the reading-mode overlay are shown or hidden together, and the overlay is
   * raised above the pages when shown.
   */
  private void toggleToolbar() {
    if (mToolbarVisible) {
      hideToolbar();
      mTopBarOverLay.setVisibility(View.GONE);
    } else {
      showToolbar();
      mTopBarOverLay.setVisibility(View.VISIBLE);
      mTopBarOverLay.bringToFront();
    }
  }

  private void showToolbar() {
    // On the post-story page the target is the hidden offset, so the toolbar stays out of view
    // even though the flag becomes true.
    animateToolbarToYPosition(getCurrentPage() instanceof PostStoryPage ? -mToolbarHeight : 0);
    mToolbarVisible = true;
  }

  private void hideToolbar() {
    animateToolbarToYPosition(-mToolbarHeight);
    mToolbarVisible = false;
  }

  private void animateToolbarToYPosition(float yPosition) {
    float currentYPosition = mToolbar.getY();
    if (currentYPosition == yPosition) {
      return;
    }
    float yDeltaPx = Math.abs(yPosition - currentYPosition);
    // Calculate a duration proportional to the distance to cover so that the animation speed is
    // constant.
    float swipeSpeed = mToolbarHeight * 2;
    mToolbar.animate()
            .y(yPosition)
            .setDuration((long) (1000 * yDeltaPx / swipeSpeed));
  }

  @SuppressWarnings("unused")
  private void animateButtonToOpacity(View button, float value) {
    button.animate()
            .alpha(value)
            .setDuration(200);
  }

  private void showProgress(String message) {
    mLoadingText.setText(message);
    mLoadingOverlay.setVisibility(View.VISIBLE);
  }

  private void hideProgress() {
    mLoadingOverlay.setVisibility(View.GONE);
  }

  @SuppressWarnings("unused")
  private void showError(String message) {
    if (mActivity.isPaused() || mActivity.isFinishing()) {
      return;
    }
    new AlertDialog.Builder(mActivity)
            .setMessage(message)
            .show();
  }

  public int getPageCount() {
    return mBook.size();
  }

  public Page getPage(int i) {
    return mBook.get(i);
  }

  /**
   * Matches by identity and returns -1 when the page is not in the book.
   */
  public int getIndex(PlayablePage page) {
    int index = 0;
    for (Page p : mBook) {
      if (p == page) {
        return index;
      }
      index++;
    }
    return -1;
  }

  public float getTextScale() {
    return 1.0f;
  }

  // Getters and setter for methods relating to Pager

  @Deprecated
  public Pager getPager() {
    return mPager;
  }

  public void setPager(Pager pager) {
    mPager = pager;
  }

  @Override
  public void onPreloadArtwork(int loadedSoFar, int totalImages, boolean complete) {
    if (complete) {
      Log.d(TAG, String.format(Locale.getDefault(),
              "%d/%d artworks preloaded",
              loadedSoFar, totalImages));
      if (mPreloadingArtwork && (loadedSoFar == totalImages || loadedSoFar > PRELOAD_ARTWORK_COUNT)) {
        mPreloadingArtwork = false;
        hideProgress();
        hideToolbar();
        updateReadingModeOverlayVisibility();
      }
    } else {
      Log.d(TAG, String.format(Locale.getDefault(),
              "Preloading artwork failed after %d/%d loaded.",
              loadedSoFar, totalImages));
      hideProgress();
    }
  }

  @Override
  public void onPreloadAudio(PlayablePage page, int loadedSoFar, int totalClips, boolean complete) {
    if (complete) {
      Log.d(TAG, String.format(Locale.getDefault(),
              "%d/%d audio clips preloaded",
              loadedSoFar, totalClips));
    } else {
      Log.d(TAG, String.format(Locale.getDefault(),
              "Preloading audio clips failed after %d/%d loaded.",
              loadedSoFar, totalClips));
    }
    if (mWaitingToPlayAudioForPage == page) {
      mWaitingToPlayAudioForPage = null;
      hideProgress();
      if (complete) {
        startPlayback(0, false);
      } else if (page instanceof Cover) {
        setReadingMode(ReadingMode.AUTO_PLAY);
      }
    }else if(mCurrentPageNumber == 0 && page instanceof Cover){
      startPlayback(0, false);
    }
  }

  /**
   * Two identity scans give the book index and the 1-based story position; the cover and
   * post-story page update only the book index. With 10 story pages and progress 4, showing page 5
   * moves the fraction from 0.4 to 0.5 and sends the midpoint event; reaching page 10 sends
   * finish.
   */
  private void updateProgress(Page page) {
    int newBookPageNumber = -1;
    int newPosition = -1;
    for (int i = 0; i < mBook.size(); i++) {
      if (page == getPage(i)) {
        newBookPageNumber = i;
      }
    }
    StoryPage[] pages = mStory.data.getStoryPages();
    for (int i = 0; i < pages.length; i++) {
      if (page == pages[i]) {
        newPosition = i + 1;
      }
    }
    if (newBookPageNumber < 0) {
      throw new RuntimeException("Reader has turned to page that isn't present in the active 'book'.");
    }
    mCurrentPageNumber = newBookPageNumber;
    if (newPosition < 0) {
      return;
    }
    mPosition = newPosition;
    if (mPosition > mProgress) {
      float oldProgress = (float) mProgress / mStory.data.getStoryPageCount();
      float newProgress = (float) mPosition / mStory.data.getStoryPageCount();
      mProgress = mPosition;

      if (oldProgress < .5 && newProgress >= .5) {
        sendReadEvent(ReadEvent.Type.MIDPOINT);
        Analytics.INSTANCE.trackReadMidpoint(mStory.data);
      }
      if (oldProgress < 1 && newProgress >= 1) {
        Analytics.INSTANCE.trackReadFinish(mStory.data);
      }
    }
  }

  private int getPositionPercentage() {
    // Position 3 of 8 gives 37.5, which rounds to 38.
    return Math.round(100 * ((float) mPosition / mStory.data.getStoryPageCount()));
  }

  private void sendReadEvent(ReadEvent.Type progress) {
    mApplication.getTelemetryManager().sendEvent(
            new ReadEvent(mStory.data, getPositionPercentage(), progress));
  }

  public Page getCurrentPage() {
    return mBook.get(mCurrentPageNumber);
  }

  /**
   * toPropertyValue turns READ_TO_ME into "read to me".
   */
  public enum ReadingMode implements Analytics.Propertyable {
    READ_TO_ME,
    AUTO_PLAY;

    @Override
    public String toPropertyValue() {
      return toString().toLowerCase(Locale.US).replace("_", " ");
    }
  }

  /**
   * The navigation surface that the manager drives once setPager has attached it.
   */
  public interface Pager {
    void goToPage(int pageNumber);
    void goToPreviousPage();
    void goToNextPage();
    void goToStart();
    void keepScreenOn();
    void stopKeepingScreenOn();
  }

  public interface ReadingExperienceManagerProvider {

    ReadingExperienceManager getReadingExperienceManager();
  }



  /**
   * Each tap flips between the two modes, swaps the icon, logs a "Read Act" event with the subtask
   * id unless the activity came from practice, shows a message and hides the toolbar. It does not
   * stop or start audio; the new mode takes effect at the next audio completion. Any other view id
   * throws.
   */
  private class ReadingModeButtonListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      final ReadingMode readingMode;
      switch (v.getId()) {
        case R.id.page_flip_switcher:
          if (mReadingMode == ReadingMode.READ_TO_ME) {
            mReadingModeIv.setImageResource(R.drawable.nav_round_icon_auto);
            readingMode = ReadingMode.AUTO_PLAY;
            if (mActivity != null && !mActivity.isFromPractice()) {
              final Map<String, Object> eventProperties = new HashMap<>();
              eventProperties.put("ID", mActivity.getSubtaskid());
              eventProperties.put("Type", "Auto");
              AmplitudeTracker.getInstance().logEventWithProperties("Read Act", eventProperties);
            }
            SystemMsgService.showMessage("切换到自动翻页");
            hideToolbar();
          } else if (mReadingMode == ReadingMode.AUTO_PLAY) {
            mReadingModeIv.setImageResource(R.drawable.nav_round_icon_manual);
            readingMode = ReadingMode.READ_TO_ME;
            if (mActivity != null && !mActivity.isFromPractice()) {
              final Map<String, Object> eventProperties = new HashMap<>();
              eventProperties.put("ID", mActivity.getSubtaskid());
              eventProperties.put("Type", "Normal");
              AmplitudeTracker.getInstance().logEventWithProperties("Read Act", eventProperties);
            }
            SystemMsgService.showMessage("切换到手动翻页");
            hideToolbar();
          } else {
            readingMode = ReadingMode.AUTO_PLAY;
          }
          break;
        default:
          throw new RuntimeException("Unrecognised reading mode button with ID " + v.getId());
      }

      // record the reader's choice of reading mode
      Analytics.INSTANCE.trackChooseReadToMeType(mStory.data, readingMode);
      setReadingMode(readingMode);
      mReadingModeChosen = true;
    }
  }

}
