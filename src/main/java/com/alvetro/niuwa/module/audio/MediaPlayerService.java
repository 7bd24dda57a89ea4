/*
 * Plays one audio source at a time as a bound Android service, using either MediaPlayer or
 * ExoPlayer depending on AppUtil.useExoPlayer(). Binding creates the player, registers the media
 * button receiver and shows an ongoing notification; unbinding undoes all three. A client sets the
 * source with setAudioPlayDataSource, calls start, and then drives playback with playRightNow,
 * pause, seek and stop. mCurState tracks a MediaPlayer-style lifecycle and decides which control
 * calls act and which are ignored. Results are sent as broadcasts on ACTION_NAME with an int
 * "type" extra: 0 for error, 1 for completion and 2 for prepared.
 */
package com.alvetro.niuwa.module.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppUtil;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import junit.framework.Assert;

public class MediaPlayerService extends Service implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, ExoPlayer.Listener {

	public static interface MediaInfoProvider {
		public String getUrl();

		public boolean moveToPrev();

		public boolean moveToNext();

		public String getTitle();
	}

	/**
	 * MediaButtonReceiver component, registered with mAudioManager in onBind and unregistered in
	 * onUnbind.
	 */
	private ComponentName mComponentName;

	private AudioManager mAudioManager;

	private static final String TAG = "MediaPlayerService";

	/**
	 * Action of every status broadcast this service sends; receivers read the "type" extra to tell
	 * the events apart.
	 */
	public static final String ACTION_NAME = "com.alvetro.niuwa.module.audio.MediaPlayerService";

	private Notification notification;

	/**
	 * Fixed notification id, so each showNotification replaces the one before and each cancel
	 * removes it.
	 */
	private static final int NOTIFICATION_REF = 0x0001;

	/**
	 * These action strings are built from the package name when the class loads, so MyApplication
	 * must already hold a context by then.
	 */
	public static final String ACTION_PAUSE = MyApplication.getContext()
			.getPackageName()
			+ ".action.PAUSE";

	public static final String ACTION_PLAY_PAUSE = MyApplication.getContext()
			.getPackageName()
			+ ".action.PLAY_PAUSE";

	public static final String ACTION_PREVIOUS = MyApplication.getContext()
			.getPackageName()
			+ ".action.PREVIOUS";

	public static final String ACTION_NEXT = MyApplication.getContext()
			.getPackageName()
			+ ".action.NEXT";

	/**
	 * Opaque value stored by the caller with the current source; it is -1 until
	 * setAudioPlayDataSource runs and is only read back through getCurHashCode.
	 */
	private int mCurHashCode = -1;

	public final float DUCK_VOLUME = 0.1f;

	/**
	 * Holds the service through a WeakReference, so the binder does not keep the service
	 * reachable; getService returns null once the service has been collected.
	 */
	public static class LocalBinder extends Binder {
		private WeakReference<MediaPlayerService> mSerivce;

		public LocalBinder(MediaPlayerService service) {
			mSerivce = new WeakReference<MediaPlayerService>(service);
		}

		public MediaPlayerService getService() {
			if (mSerivce.get() != null) {
				return mSerivce.get();
			}
			return null;
		}
	}

	/**
	 * Created in onBind; getBinder rebuilds the binder if the weak reference has been cleared.
	 */
	private WeakReference<IBinder> mBinderRef;

	protected MediaPlayer mMediaPlayer;

	protected ExoPlayer mExoPlayer;

	private static final int STATE_IDLE = 1;

	private static final int STATE_INITIALIZED = 2;

	public static final int STATE_PREPARED = 3;

	private static final int STATE_PREPARING = 4;

	public static final int STATE_STARTED = 5;

	private static final int STATE_PAUSED = 6;

	private static final int STATE_STOPPED = 7;

	private static final int STATE_PLAYBACK_COMPLETED = 8;

	private static final int STATE_ERROR = 9;

	/**
	 * One of the STATE_* values, written only through setCurState. It starts at 0, which matches
	 * no constant, so stop, pause and playRightNow do nothing before the first start.
	 */
	private int mCurState;

	/**
	 * Counts MediaPlayer restarts after errors; it resets to 0 on a successful prepare or when
	 * retries run out.
	 */
	private int retryCount;
	private String source;

	private static final int RETRY_MAX_TIME = 3;

	/**
	 * Set true when the player reports prepared. onCompletion uses a false value to restart the
	 * source instead of reporting completion.
	 */
	private boolean prepared = false;
	
	private boolean looping = false;

	/**
	 * The ExoPlayer sample source gets 64 KiB segments times 256, which is 16,777,216 bytes of
	 * buffer in total.
	 */
	private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
	private static final int BUFFER_SEGMENT_COUNT = 256;

	/**
	 * Renderer slots given to the ExoPlayer factory; buildRenders prepares only one audio
	 * renderer.
	 */
	public static final int RENDERER_COUNT = 4;

	/**
	 * Idle renderer state.
	 */
	private static final int RENDERER_BUILDING_STATE_IDLE = 1;
	/**
	 * The renderer is being built.
	 */
	private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
	/**
	 * The renderer has been built.
	 */
	private static final int RENDERER_BUILDING_STATE_BUILT = 3;

	private int rendererBuildingState;

	private boolean mIsBinded;

	/**
	 * Set true by pause and reset and false by stop and completion; isStop combines it with
	 * isPlaying.
	 */
	private boolean mIsPausing;

	private String mTitle;

	private String mArtist;

	/**
	 * User agent for ExoPlayer HTTP requests, built from the device's Android release string.
	 */
	public static String getUserAgent() {
		return "(Linux;Android " + Build.VERSION.RELEASE
				+ ") ExoPlayerLib/1.5.6";

	}

	/**
	 * Only records the source and metadata and shows the notification when both title and artist
	 * are non-empty; start must follow before anything plays.
	 */
	public void setAudioPlayDataSource(String url, String mTitle,
			String artist, int hashCode) {
		this.source = url;
		this.mTitle = mTitle;
		this.mArtist = artist;
		if (!TextUtils.isEmpty(this.mTitle) && !TextUtils.isEmpty(this.mArtist)) {
			showNotification(this.mTitle, this.mArtist);
		}
		mCurHashCode = hashCode;
	}

	/**
	 * The notification is ongoing and not auto-cancelled, so it stays until cancelled explicitly.
	 * Tapping it opens AudioActivity with CLEAR_TOP and SINGLE_TOP, which reuses an existing
	 * instance on top of the stack.
	 */
	private void showNotification(String mTitle, String artist) {
		JlglLog.logVerbose(TAG, "mTitle ,artist = %s, %s", mTitle, artist);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		Intent intent = new Intent(this, AudioActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		builder.setSmallIcon(R.drawable.ic_launcher).setTicker(mTitle)
				.setWhen(System.currentTimeMillis()).setContentTitle(mTitle)
				.setContentText(artist).setOngoing(true).setAutoCancel(false)
				.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_REF, notification);
	}

	/**
	 * Needs mBinderRef to be non-null, which means onBind must have run first; otherwise the first
	 * get() throws.
	 */
	IBinder getBinder() {
		JlglLog.logInfo(TAG, "[getBinder]");
		if (mBinderRef.get() == null) {
			mBinderRef = new WeakReference<IBinder>(new LocalBinder(this));
		}
		Assert.assertNotNull(mBinderRef.get());
		return mBinderRef.get();
	}
	
	public int getCurHashCode() {
		return mCurHashCode;
	}

	@Override
	public IBinder onBind(Intent intent) {
		JlglLog.logInfo(TAG, "[onBind]");
		mIsBinded = true;
		mBinderRef = new WeakReference<IBinder>(new LocalBinder(this));
		// A new player is created on every bind, because onUnbind releases the previous one.
		if (AppUtil.useExoPlayer()) {
			// Four renderer slots, 1000 ms of buffer before playback starts and 5000 ms of buffer
			// before resuming after a stall.
			mExoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000,
					5000);
			mExoPlayer.addListener(this);
			rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
		} else {
			mMediaPlayer = new MediaPlayer();
			// The partial wake lock keeps the CPU running while audio plays with the screen off.
			mMediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
		}
		mComponentName = new ComponentName(this.getPackageName(),
				MediaButtonReceiver.class.getName());
		mAudioManager = (AudioManager) MyApplication.getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.registerMediaButtonEventReceiver(mComponentName);
		
		// Cancelling first and then re-showing makes the notification reflect the stored title and
		// artist; a failure to cancel is ignored.
		try {
			((NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(NOTIFICATION_REF);
		} catch (Exception e) {
		}
		
		if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mArtist)) {
			showNotification(mTitle, mArtist);
		}
		
		return getBinder();
	}

	/**
	 * onUnbind returns true, so the system calls this method rather than onBind when a client
	 * binds again.
	 */
	@Override
	public void onRebind(Intent intent) {
		JlglLog.logInfo(TAG, "[onRebind]");
		mIsBinded = true;
		// onUnbind released the player and the media button receiver: bind makes them again.
		onBind(intent);
		// onBind leaves mCurState unchanged; forcing IDLE lets the next setDataSource on the new
		// MediaPlayer go ahead.
		setCurState(STATE_IDLE);
		try {
			((NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(NOTIFICATION_REF);
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mArtist)) {
			showNotification(mTitle, mArtist);
		}
		
		super.onRebind(intent);
	}

	/**
	 * Returning true asks the system to call onRebind on the next bind.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		JlglLog.logInfo(TAG, "[onUnbind]");
		mIsBinded = false;
		try {
			((NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(NOTIFICATION_REF);
		} catch (Exception e) {
		}
		if (mAudioManager != null && mComponentName != null) {
			mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
		}
		if (AppUtil.useExoPlayer()) {
			releaseExoPlayer();
		} else {
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnErrorListener(null);
			// stop only acts in its allowed states, so it is skipped when nothing is playing or
			// paused.
			if (!isStop()) {
				stop();
			}
			// After release mMediaPlayer is null, so MediaPlayer-path calls between unbind and the
			// next bind would throw.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JlglLog.logInfo(TAG, "[onCreate]");
		logCurState("onCreate >>> ");
	}

	@Override
	public void onDestroy() {
		JlglLog.logDebug(TAG, "[onDestroy]");
		super.onDestroy();
	}

	public String getTitle() {
		return mTitle;
	}

	public void resume() {
		playRightNow();
	}

	/**
	 * MediaPlayer loops natively; for ExoPlayer the flag is applied in onPlayerStateChanged by
	 * seeking back to 0 when the track ends.
	 */
	public void setLooping(boolean isLooping) {
		looping = isLooping;
		if (!AppUtil.useExoPlayer()) {
			mMediaPlayer.setLooping(isLooping);
		} 
	}

	/**
	 * On the MediaPlayer path playWhenReady is not used: the player is only prepared, and playback
	 * waits for playRightNow after the type 2 broadcast.
	 */
	public void start(boolean playWhenReady) {
		if (AppUtil.useExoPlayer()) {
			exoPlayerPrepare(playWhenReady);
		} else
			start(mMediaPlayer, source, false);
	}

	/**
	 * Acts only in states where the player can legally stop; repeating stop while STOPPED is
	 * allowed, and calls in other states change nothing.
	 */
	public void stop() {
		logCurState("stop >>> ");
		if (mCurState == STATE_PREPARED || mCurState == STATE_STARTED
				|| mCurState == STATE_STOPPED || mCurState == STATE_PAUSED
				|| mCurState == STATE_PLAYBACK_COMPLETED) {
			if (AppUtil.useExoPlayer()) {
				mExoPlayer.stop();
			} else
				mMediaPlayer.stop();
			setCurState(STATE_STOPPED);
			mIsPausing = false;
		}
		logCurState("stop >>> ");
	}

	/**
	 * Ignored unless playing, already paused or completed, so pausing while preparing does
	 * nothing.
	 */
	public void pause() {
		logCurState("pause >>> ");
		if (mCurState == STATE_STARTED || mCurState == STATE_PAUSED
				|| mCurState == STATE_PLAYBACK_COMPLETED) {
			mIsPausing = true;
			if (AppUtil.useExoPlayer()) {
				mExoPlayer.setPlayWhenReady(false);
			} else
				mMediaPlayer.pause();
			setCurState(STATE_PAUSED);
		}
		logCurState("pause >>> ");
	}

	/**
	 * Marks the service as pausing and clears prepared, so a later completion callback restarts
	 * the source instead of reporting completion.
	 */
	public void reset() {
		mIsPausing = true;
		this.reset(this.mMediaPlayer);
		this.prepared = false;
	}

	private void reset(MediaPlayer mediaPlayer) {
		logCurState("reset >>> ");
		if (AppUtil.useExoPlayer()) {
			mExoPlayer.stop();
		} else
			mediaPlayer.reset();
		this.setCurState(STATE_IDLE);
		logCurState("reset >>> ");
	}

	public boolean isPausing() {
		return mIsPausing;
	}

	/**
	 * For ExoPlayer this reports playWhenReady, so it is true while buffering even though no sound
	 * is heard yet.
	 */
	public boolean isPlaying() {
		if (mCurState == STATE_PREPARING || mCurState == STATE_ERROR) {
			return false;
		}
		if (AppUtil.useExoPlayer()) {
			if (mExoPlayer == null) {
				return false;
			}
			return mExoPlayer.getPlayWhenReady();
		} else {
			if (this.mMediaPlayer == null) {
				return false;
			}
			return this.mMediaPlayer.isPlaying();
		}
	}

	/**
	 * True only when the player is neither playing nor flagged as pausing.
	 */
	public boolean isStop() {
		return !isPlaying() && !isPausing();
	}

	/**
	 * Returns 0 before the source is prepared. The ExoPlayer duration is a long in milliseconds
	 * and is cast to int here.
	 */
	public int getDuration() {
		if (mCurState == STATE_IDLE || mCurState == STATE_PREPARING
				|| mCurState == STATE_ERROR || mCurState == STATE_INITIALIZED) {
			return 0;
		}
		if (AppUtil.useExoPlayer()) {
			return (int) mExoPlayer.getDuration();
		} else
			return this.mMediaPlayer.getDuration();
	}

	public int getPosition() {
		if (mCurState == STATE_ERROR || mCurState == STATE_PREPARING) {
			return 0;
		}
		if (AppUtil.useExoPlayer()) {
			return (int) mExoPlayer.getCurrentPosition();
		} else
			return this.mMediaPlayer.getCurrentPosition();
	}

	/**
	 * On the ExoPlayer path the target is clamped; with a 60000 ms duration, -500 gives 0 and
	 * 90000 gives 60000, and an unknown duration (-1) gives 0. The return value is the requested
	 * milliseconds, not the clamped one, and any exception is only reported.
	 */
	public long seek(long milliseconds) {
		try {
			logCurState("seek >>> ");
			if (AppUtil.useExoPlayer()) {
				long durationUs = mExoPlayer.getDuration();
				long seekPosition = durationUs != -1 ? Math.min(
						Math.max(0, milliseconds), getDuration()) : 0;
				mExoPlayer.seekTo(seekPosition);
			} else
				mMediaPlayer.seekTo((int) milliseconds);
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
		return milliseconds;
	}

	/**
	 * START_NOT_STICKY means the system does not recreate the service after killing it just to
	 * redeliver a start.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		JlglLog.logDebug(TAG, "[onStartCommand]");
		try {
			((NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(NOTIFICATION_REF);
		} catch (Exception e) {
		}
		return START_NOT_STICKY;
	}

	/**
	 * With prepared false, the completion came from a source that never finished preparing, so the
	 * same source is restarted with playWhenReady true.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		logCurState("onCompletion >>> prepared = " + this.prepared + " ");
		setCurState(STATE_PLAYBACK_COMPLETED);
		logCurState("onCompletion >>> ");
		if (!this.prepared) {
			start(mp, source, true);
		} else {
			// Type 1 means completion. An unbound service stops itself here, because nothing else
			// would stop it.
			Intent broadcastIntent = new Intent(ACTION_NAME);
			broadcastIntent.putExtra("type", 1);
			this.getApplicationContext().sendBroadcast(broadcastIntent);
			mIsPausing = false;
			if (!mIsBinded) {
				this.stopSelf();
			}
		}
	}

	/**
	 * Only reports readiness with a type 2 broadcast; playback itself is started by the client
	 * calling playRightNow.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		retryCount = 0;
		logCurState("onPrepared >>> ");
		setCurState(STATE_PREPARED);
		logCurState("onPrepared >>> ");
		this.prepared = true;
		Intent intent = new Intent(ACTION_NAME);
		intent.putExtra("type", 2);
		this.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Starts or resumes only from prepared, started, paused or completed; in any other state, such
	 * as a failed source, the call is ignored.
	 */
	public void playRightNow() {
		logCurState("playRightNow >>> ");
		if (mCurState == STATE_PREPARED || mCurState == STATE_STARTED
				|| mCurState == STATE_PAUSED
				|| mCurState == STATE_PLAYBACK_COMPLETED) {
			if (AppUtil.useExoPlayer()) {
				mExoPlayer.setPlayWhenReady(true);
			} else
				mMediaPlayer.start();
			setCurState(STATE_STARTED);
		}
		logCurState("playRightNow >>> ");
	}

	public void setCurState(int state) {
		this.mCurState = state;
	}

	/**
	 * Runs only in IDLE. When it fails, the state stays IDLE, so the prepareAsync that follows
	 * does nothing. HTTP and HTTPS sources are opened as a Uri with headers from DeviceUtil. The
	 * "INVALID_LOCAL" source is reported as an error right away. Anything else is treated as a
	 * file path.
	 */
	private void setDataSource(MediaPlayer mediaPlayer, String source)
			throws IOException {
		logCurState("setDataSource >>> ");
		if (mCurState == STATE_IDLE) {
			FileInputStream is = null;
			try {
				if (null == source) {
					// A null source goes straight to the player; a NullPointerException it throws
					// is caught below and reported through onError.
					mediaPlayer.setDataSource(source);
				} else if (source.toLowerCase().startsWith("http://")
						|| source.toLowerCase().startsWith("https://")) {
					mediaPlayer.setDataSource(MyApplication.getContext(),
							Uri.parse(source), DeviceUtil.getHeaders());
				} else if ("INVALID_LOCAL".equals(source)) {
					this.onError(mediaPlayer, -1, -1);
					// the player is not initialized for an invalid local source
					return;
				} else {
					File file = new File(source);
					is = new FileInputStream(file);
					// MediaPlayer permits closing the descriptor once setDataSource returns, which
					// is why the stream is closed in finally.
					FileDescriptor fd = is.getFD();
					if (fd != null) {
						mediaPlayer.setDataSource(fd);
					} else {
						mediaPlayer.setDataSource(source);
					}
				}
			} catch (NullPointerException e) {
				CrashReporter.logException(e);
				this.onError(mediaPlayer, -1, -1);
				return;
			} catch (FileNotFoundException e) {
				CrashReporter.logException(e);
				this.onError(mediaPlayer, -1, -1);
				return;
			} finally {
				IoUtils.closeQuietly(is);
			}
			setCurState(STATE_INITIALIZED);
		}
	}

	/**
	 * The result arrives later, through onPrepared or onError.
	 */
	private void prepareAsync(MediaPlayer mediaPlayer) {
		logCurState("prepareAsync >>> ");
		if (mCurState == STATE_INITIALIZED || mCurState == STATE_STOPPED) {
			mediaPlayer.prepareAsync();
		}
		logCurState("prepareAsync >>> ");
	}

	/**
	 * The order matters: reset puts the state back to IDLE, which setDataSource requires, and
	 * setDataSource moves it to INITIALIZED, which prepareAsync requires. An IOException goes
	 * through onError and can be retried, while illegal argument and state errors are only logged.
	 */
	private void start(MediaPlayer mediaPlayer, String source,
			boolean playWhenReady) {
		JlglLog.logVerbose(TAG, "start source = %s", source);
		if (AppUtil.useExoPlayer()) {
			exoPlayerPrepare(playWhenReady);
		} else {
			try {
				reset(mediaPlayer);
				this.prepared = false;
				setDataSource(mediaPlayer, source);
				prepareAsync(mediaPlayer);
			} catch (IllegalArgumentException e) {
				JlglLog.logErrorWithThrowable(TAG, " IllegalArgumentException",
						e);
			} catch (IllegalStateException e) {
				JlglLog.logErrorWithThrowable(TAG, " IllegalStateException", e);
			} catch (IOException e) {
				JlglLog.logErrorWithThrowable(TAG, " IOException", e);
				this.onError(mediaPlayer, -1, -1);
			}
		}
	}

	/**
	 * A single audio track renderer reads the Uri through an extractor, and its volume is set to
	 * full (1.0) once prepared.
	 */
	private void buildRenders(Uri uri) {
		DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
		DefaultUriDataSource dataSource = new DefaultUriDataSource(
				getApplicationContext(), null, getUserAgent(), true);
		ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource,
				allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
		MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
				sampleSource, MediaCodecSelector.DEFAULT);
		mExoPlayer.prepare(audioRenderer);
		mExoPlayer.sendMessage(audioRenderer,
				MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1.0f);
	}

	/**
	 * mCurState is set to STARTED before preparing, so pause and stop are accepted while ExoPlayer
	 * is still buffering; playback always begins from position 0.
	 */
	public void exoPlayerPrepare(boolean playWhenReady) {
		setCurState(STATE_STARTED);
		buildRenders(Uri.parse(source));
		if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
			mExoPlayer.stop();
		}
		rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
		mExoPlayer.seekTo(0);
		mExoPlayer.setPlayWhenReady(playWhenReady);
	}

	/**
	 * mExoPlayer keeps the released instance; the next onBind replaces it with a new player.
	 */
	public void releaseExoPlayer() {
		rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
		mExoPlayer.release();
	}

	/**
	 * A retry happens when what is -38 or the source is not "INVALID_LOCAL", and fewer than three
	 * retries have been made. For a failing URL, retryCount goes 0, 1, 2, 3, and the fourth
	 * failure sends the type 0 broadcast with source, what and extra. Returning true tells
	 * MediaPlayer the error was handled, so onCompletion is not called.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		logCurState("onError >>> ");
		if ((what == -38 || !"INVALID_LOCAL".equals(source))
				&& retryCount < RETRY_MAX_TIME) {
			JlglLog.logError(TAG, "retry time = %d", retryCount);
			retryCount++;
			start(mediaPlayer, source, true);
		} else {
			retryCount = 0;
			logCurState("onError >>> ");
			setCurState(STATE_ERROR);
			logCurState("onError >>> ");
			JlglLog.logError(TAG, "[onError] source = %s", source);
			JlglLog.logError(TAG, "[onError] what = %d, extra = %d", what,
					extra);
			Intent intent = new Intent(ACTION_NAME);
			intent.putExtra("type", 0);
			intent.putExtra("source", source);
			intent.putExtra("what", what);
			intent.putExtra("extra", extra);
			this.getApplicationContext().sendBroadcast(intent);
		}
		return true;
	}

	/**
	 * Appends the state name to tag and logs it. States with no matching constant, such as the
	 * initial 0, log nothing.
	 */
	private void logCurState(String tag) {
		switch (mCurState) {
		case STATE_IDLE:
			JlglLog.logVerbose(TAG, " mCurState %s", tag = tag + "STATE_IDLE");
			break;
		case STATE_INITIALIZED:
			JlglLog.logVerbose(TAG, " mCurState = %s", tag = tag
					+ "STATE_INITIALIZED");
			break;
		case STATE_PREPARED:
			JlglLog.logVerbose(TAG, " mCurState = %s", tag = tag
					+ "STATE_PREPARED");
			break;
		case STATE_STARTED:
			JlglLog.logVerbose(TAG, " mCurState = %s", tag = tag
					+ "STATE_STARTED");
			break;

		case STATE_PAUSED:
			JlglLog.logVerbose(TAG, " mCurState = %s", tag = tag
					+ "STATE_PAUSED");
			break;
		case STATE_STOPPED:
			JlglLog.logVerbose(TAG, " mCurState = %s", tag = tag
					+ "STATE_STOPPED");
			break;

		case STATE_PLAYBACK_COMPLETED:
			JlglLog.logVerbose(TAG, " mCurState = %s", tag = tag
					+ "STATE_PLAYBACK_COMPLETED");
			break;
		case STATE_ERROR:
			JlglLog.logVerbose(TAG, " mCurState = %s", tag = tag
					+ "STATE_ERROR");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		if (mExoPlayer != null) {
			mExoPlayer.setPlayWhenReady(playWhenReady);
		}
		switch (playbackState) {
		// Completion is broadcast even when looping restarts the track, so listeners get type 1 at
		// the end of every loop.
		case ExoPlayer.STATE_ENDED:
			if (this.looping) {
				mExoPlayer.seekTo(0);
				mExoPlayer.setPlayWhenReady(true);
			} 
			Intent intent = new Intent(ACTION_NAME);
			intent.putExtra("type", 1);
			this.getApplicationContext().sendBroadcast(intent);
			mIsPausing = false;
			if (!mIsBinded) {
				this.stopSelf();
			}
			break;
		// READY counts as prepared only while playWhenReady is set; a paused READY sends no type 2
		// broadcast.
		case ExoPlayer.STATE_READY:
			if (playWhenReady) {
				retryCount = 0;
				logCurState("onPrepared >>> ");
				setCurState(STATE_PREPARED);
				logCurState("onPrepared >>> ");
				this.prepared = true;
				Intent prepareintent = new Intent(ACTION_NAME);
				prepareintent.putExtra("type", 2);
				this.getApplicationContext().sendBroadcast(prepareintent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike onError there is no retry, and the type 0 broadcast carries only the source, without
	 * what or extra.
	 */
	@Override
	public void onPlayerError(ExoPlaybackException error) {
		this.rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
		Intent intent = new Intent(ACTION_NAME);
		intent.putExtra("type", 0);
		intent.putExtra("source", source);
		this.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Empty; the listener interface requires the method, but this service takes no action when
	 * playWhenReady is committed.
	 */
	@Override
	public void onPlayWhenReadyCommitted() {
	}
}
