/*
 * Tracks preloading of one story's artwork and audio and reports progress to a single
 * StoryPreloaderListener. The constructor derives the expected totals from the story, and
 * preloadArtwork and preloadAllAudio then issue the requests. Progress returns through
 * onArtworkPreload and onStoryAudioPreload, which update counts and forward them with those
 * totals. Audio pages move between three sets (preloading, preloaded and failed), so a page is not
 * requested again while in flight or once loaded, but a failed page can be retried.
 */
package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.SpreadStoryPage;
import com.alvetro.niuwa.module.story.data.json.Story;
import com.alvetro.niuwa.module.story.data.json.StoryPage;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class StoryPreloader implements StoryAudioManager.StoryAudioPreloadListener {

	public interface StoryPreloaderListener {
		void onPreloadArtwork(int preloadedCount, int totalCount, boolean success);
		void onPreloadAudio(PlayablePage page, int preloadedCount, int totalCount, boolean success);
	}

	private final Story mStory;
	private StoryPreloaderListener mListener;

	private final ArtworkManager mArtworkManager;
	private final StoryAudioManager mStoryAudioManager;

	private int mArtworkPreloadedCount;
	private int mArtworkTotalCount;

	private int mAudioTotalCount;

	private Set<PlayablePage> mAudioPreloadingPages = new HashSet<>();
	private Set<PlayablePage> mAudioPreloadedPages = new HashSet<>();
	private Set<PlayablePage> mAudioFailedPages = new HashSet<>();

	private boolean mAllAudioPreloaded = false;

	public StoryPreloader(MyApplication application, @NotNull StoryResponse response, StoryPreloaderListener listener) {

		mStory = response.data;
		mListener = listener;

		mArtworkManager = application.getArtworkManager();
		mStoryAudioManager = application.getStoryAudioManager();

		// Example: 10 pages gives 11 images, or 21 for a spread layout where each page also has a
		// left image, matching the requests made in preloadArtwork.
		mArtworkTotalCount = mStory.getStoryPageCount() + 1; // +1 for cover
		if (mStory.isSpreadLayout()) {
			mArtworkTotalCount += mStory.getStoryPageCount();
		}

		if (mStory.getCover().hasAudio()) {
			mAudioTotalCount++;
		}
		StoryPage[] pages = mStory.getStoryPages();
		for (StoryPage page : pages) {
			if (page.hasAudio()) {
				mAudioTotalCount++;
			}
		}

		// With no audio the total stays 0, and the flag makes preloadAllAudio return at once.
		if (mAudioTotalCount == 0) {
			// Some stories have no audio
			mAllAudioPreloaded = true;
		}
	}

	public void preloadArtwork() {
		mArtworkManager.get(mStory.getCoverArtwork(), this);
		for (StoryPage page: mStory.getStoryPages()) {

			if (mStory.isSpreadLayout()) {
				mArtworkManager.get(((SpreadStoryPage)page).getLeftArtwork(), this);
			}
			mArtworkManager.get(page.getArtwork(), this);
		}
	}

	public void preloadAllAudio() {
		// Already been preloaded
		if (mAllAudioPreloaded) {
			return;
		}
		preloadAudio(mStory.getCover());
		for (StoryPage page: mStory.getStoryPages()) {
			preloadAudio(page);
		}
	}

	public void preloadAudio(PlayablePage page) {
		// Add and check -- not already loaded, not already loading
		if (page.hasAudio() && !mAudioPreloadedPages.contains(page) && mAudioPreloadingPages.add(page)) {
			// The page is added to the preloading set before the request because
			// StoryAudioManager.preload calls back synchronously when the audio is already in a
			// local store, and that callback must find the page and remove it.
			mStoryAudioManager.preload(page, this);
		}
	}

	@Deprecated
	public boolean isAllAudioPreloaded() {
		return mAllAudioPreloaded;
	}

	public boolean isPageAudioReady(PlayablePage page) {
		return mAudioPreloadedPages.contains(page);
	}
	public boolean isPageAudioFailed(PlayablePage page) {
		return mAudioFailedPages.contains(page);
	}

	public void onArtworkPreload(){
		mArtworkPreloadedCount++;
		mListener.onPreloadArtwork(mArtworkPreloadedCount, mArtworkTotalCount, true);
	}

	@Override
	public void onStoryAudioPreload(PlayablePage page, boolean success) {
		mAudioPreloadingPages.remove(page);
		if (success) {
			mAudioPreloadedPages.add(page);
			mAudioFailedPages.remove(page);
		} else {
			mAudioFailedPages.add(page);
		}
		// The reported count is the size of the preloaded set, so a repeated success for the same
		// page does not raise it.
		mListener.onPreloadAudio(page, mAudioPreloadedPages.size(), mAudioTotalCount, success);
	}

}
