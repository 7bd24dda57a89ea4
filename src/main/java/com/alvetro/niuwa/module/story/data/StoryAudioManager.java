package com.alvetro.niuwa.module.story.data;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.Page;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.json.Cover;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LiveDataParameters;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;
import com.alvetro.niuwa.module.story.helpers.ListenerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Story Audio Manager
 *
 * 故事音频管理器
 *
 * 使用方法
 * Usage:
 *
 *   preload(page, listener); - 先获取音频文件
 *   play(page, delayMs);     - 然后可以播放了。延迟播放(ms)
 *
 *   停止播放
 *   stop();
 *
 *   获取当前播放时间
 *   getCurrentAudioTime()
 *
 *   获取当前播放位置
 *   getPlayingPage();
 *
 *   注册和注销音频文件播放监听
 *   addListener(StoryAudioPlaybackListener listener)
 *   removeListener(StoryAudioPlaybackListener listener)
 *
 */
public class StoryAudioManager {

	public static final String TAG = "StoryAudioManager";

	// 观察各大订阅的监听
	public interface StoryAudioPreloadListener {
		void onStoryAudioPreload(PlayablePage page, boolean success);
	}
	public interface StoryAudioPlaybackListener {
		void onStoryAudioPlaybackStarted(PlayablePage page);
		void onStoryAudioPlaybackComplete(PlayablePage page);
		void onStoryAudioPlaybackCancelled(PlayablePage page);
	}

	private Set<StoryAudioPlaybackListener> mListeners = ListenerHelper.newListenerSet(StoryAudioPlaybackListener.class);
	//V----- FIELDS -----

	private MediaPlayer mMediaPlayer;
	private volatile PlayablePage mPlayingPage;
	private volatile long mAudioStartTime;
	/**
	 * -1 means no positive lag sample has been taken yet.
	 */
	private volatile double mAudioLag = -1.0;

	private final List<AssetStore> mSources = new ArrayList<>();

	private final LiveDataManager mLiveDataManager;

	private boolean cancelled;

	//V----- CONSTRUCTORS -----

	public StoryAudioManager(MyApplication application) {

		// Data sources to use for audio
		mSources.add(application.getAssetCache());
		mSources.add(application.getAssetStore());
		mSources.add(application.getPreloadLibrary());

		mLiveDataManager = application.getLiveDataManager();
	}

	//V----- PUBLIC API (MediaPlayer) -----

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public PlayablePage getPlayingPage() {
		return mPlayingPage;
	}


	/**
	 * 获取当前播放时间
	 *
	 * 注：有时MediaPlayer返回错误的播放时间，所以我们需要自己搞一套系统时间，但是
	 *     系统时间不总是准确的，尽量去补充MediaPlayer导致的时间延时
	 */
	public long getCurrentAudioTime() {
		if (mMediaPlayer != null) {
			long elapsed = System.currentTimeMillis() - mAudioStartTime;
			long position;
			int duration;
			try {
				position = mMediaPlayer.getCurrentPosition();
				duration = mMediaPlayer.getDuration();
			} catch (Exception ex) {
				return -1;
			}

			if (duration == -1) {
				return -1;
			}

			// Calculate the delta
			long lag = (position - elapsed);

			// Smooth the delta in the case MediaPlayer is wrong
			if (lag > 0) {
				if (mAudioLag < 0) {
					mAudioLag = lag;
				} else {
					// This is a moving average with weight 1/20 for the newest sample. Example:
					// average 100 and sample 200 give (1900 + 200) / 20 = 105. Only positive lags
					// update it.
					mAudioLag = ((mAudioLag * 19) + lag) / 20d;
				}
			}

			// Calculate the best-guess playback time
			long elapsedMilliseconds = Math.max(0, position - (long) mAudioLag);

			return elapsedMilliseconds;
		} else {
			return -1;
		}
	}

	//V----- PUBLIC API (Playback) -----

	public void preload(@NotNull final PlayablePage page, @Nullable final StoryAudioPreloadListener listener) {
		Asset asset = page.getAudio();

		// Sources are checked in the order they were added: cache, then store, then preload
		// library. The first that holds the asset wins.
		for (AssetStore store : mSources) {
			if (store.contains(asset)) {
				Log.d("SAM", "Audio already preloaded for page " + page);
				if (listener != null) {
					listener.onStoryAudioPreload(page, true);
				}
				return;
			}
		}

		// 获取音乐媒体播放器
		mLiveDataManager.registerForLiveData(LoadAssetOperation.class, new LiveDataParameters(asset), new LiveDataListener<LiveDataOperation, Object>() {
			@Override
			public void onLiveDataReady(LiveDataOperation source, Object data) {
				if (listener != null) {
					listener.onStoryAudioPreload(page, true);
				}
			}
			@Override
			public void onLiveDataFailed(LiveDataOperation source, Exception error) {
				if (listener != null) {
					listener.onStoryAudioPreload(page, false);
				}
			}
		});
	}

	@Nullable
	public MediaPlayer getMediaPlayer(PlayablePage page) {
		Asset asset = page.getAudio();

		// This returns null on a cache miss. play() then logs and does nothing.
		for (AssetStore store : mSources) {
			if (store.contains(asset)) {
				return store.getMediaPlayer(asset);
			}
		}
		return null;
	}

	public void play(final PlayablePage page, int delayMilliseconds) {
		// Stop anything that's currently playing
		stop();

		// 获取媒体播放器
		final MediaPlayer mediaPlayer = getMediaPlayer(page);
		// Uses monotonic milliseconds taken before prepare. Prepare time therefore eats into the
		// delay. Example: a 500 ms delay with a 300 ms prepare starts 200 ms after onPrepared. A
		// 700 ms prepare starts at once.
		final long targetTime = (System.nanoTime() / 1000000) + delayMilliseconds;
		if (mediaPlayer != null) {
			Log.d("SAM", "Playing page " + page);
			mMediaPlayer = mediaPlayer;

			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// While setPlayCancel(true) is in effect, a prepared player is never started.
					if(cancelled){
						return;
					}
					// If stop() or another play() replaced mMediaPlayer during prepare, this
					// player is no longer current.
					if (mediaPlayer != mMediaPlayer) {
						// This had to be cancelled upon async prepare()
						mediaPlayer.release();
					} else {
						long currentTime = (System.nanoTime() / 1000000);
						long delay = targetTime - currentTime;

						// Start at the right time
						Runnable startItNow = new Runnable() {
							@Override public void run() {

								try{
									// This is checked again because the delay leaves time for
									// another play() or stop().
									if (mediaPlayer != mMediaPlayer) {
										mediaPlayer.release();
									} else {
										mPlayingPage = page;
										// This wall-clock start is the reference that
										// getCurrentAudioTime() measures elapsed time from.
										mAudioStartTime = System.currentTimeMillis();
										mediaPlayer.start();
										for (StoryAudioPlaybackListener listener : mListeners) {
											listener.onStoryAudioPlaybackStarted(page);
										}
									}
								}catch (Exception e){
									JlglLog.error(TAG,"mediaplayer error:%s",e.toString());
								}


							}
						};
						if (delay > 0 ) {
							// new Handler() binds to the looper of the thread running onPrepared.
							new Handler().postDelayed(startItNow, delay);
						} else {
							startItNow.run();
						}

						// Clean up at the end
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								if (mediaPlayer == mMediaPlayer) {
									mMediaPlayer = null;
									// If it's a cover page, clean up
									if (page instanceof Cover) {
										for (StoryAudioPlaybackListener listener : mListeners) {
											listener.onStoryAudioPlaybackComplete(page);
										}
									}
								}
								mediaPlayer.release(); // This will also stop the playback
							}
						});
					}
				}
			});
		} else {
			Log.d("SAM", "Not playing page " + page + " (cache miss - audio not downloaded)");
		}
	}

	/**
	 * Listeners receive a cancel even when nothing was playing or pause threw. mMediaPlayer is
	 * kept so resume() can restart it.
	 */
	public void pause() {
		try{
			if (mMediaPlayer != null) {
				// You can complete an entire story before the MediaPlayer ever
				// notifies it has started
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			}
		} catch (IllegalStateException ex) {
			return;
		} finally {
			for (StoryAudioPlaybackListener listener : mListeners) {
				listener.onStoryAudioPlaybackCancelled(mPlayingPage);
			}
		}
	}

	/**
	 * 重新播放
	 *
	 * @param page The page to resume playing
	 * @return true if the resume occurred, false otherwise
	 * @see StoryAudioManager#pause() the corresponding pause method
	 */
	public boolean resume(Page page) {
		try{
			if (mMediaPlayer != null) {
				// This resumes only for the same page instance that started playback, and only
				// while it is paused.
				if (page == mPlayingPage && !mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
					for (StoryAudioPlaybackListener listener : mListeners) {
						listener.onStoryAudioPlaybackStarted(mPlayingPage);
					}
					return true;
				}
			}
		}catch (IllegalStateException e){
		}
		return false;
	}

	/**
	 * true blocks every later prepared player from starting until this is set back to false.
	 */
	public void setPlayCancel(boolean play){
		cancelled=play;
	}

	/**
	 *  停止播放
	 */
	public void stop() {

		// Clearing the field makes any pending prepare or delayed start see a mismatch and release
		// its own player.
		if (mMediaPlayer != null) {
			try {
				// You can complete an entire story before the MediaPlayer ever
				// notifies it has started
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			} catch (IllegalStateException ex) {
			} finally {
				for (StoryAudioPlaybackListener listener : mListeners) {
					listener.onStoryAudioPlaybackCancelled(mPlayingPage);
				}
			}
			try {
				// release() may throw here because the player can be in any state by now.
				mMediaPlayer.release();
			} catch (Exception ex) {
				// The media player may be in an invalid state; nothing to do
			}
			mMediaPlayer = null;
		}
	}

	public void addListener(StoryAudioPlaybackListener listener) {
		mListeners.add(listener);
	}
	public void removeListener(StoryAudioPlaybackListener listener) {
		mListeners.remove(listener);
	}

}
